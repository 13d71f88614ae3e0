/*
 * A draggable image view keeps itself inside limits set by the window size, system insets, its
 * parent's padding and configurable right and bottom margins. updateBounds fills
 * minX/minY/maxX/maxY and refreshes the cached parent padding, and onTouchEvent checks every drag
 * step against those values, so bounds should be updated before the user drags. Each axis moves on
 * its own, and every accepted step is reported to the moved listener. A gesture whose total travel
 * stays small is handed to the superclass on release so it can still count as a click.
 */
package io.nornevo.android.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Insets
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView

import app.nornevo.BehaviourFlag
import app.nornevo.LayoutUtils

import io.nornevo.android.service.EscsService

import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class MovableImageGrip : AppCompatImageView {

    private var lastTouchX = 0F
    private var lastTouchY = 0F
    var activePointerId: Int = MotionEvent.INVALID_POINTER_ID
    var rightMarginDp = 0
    var bottomMarginDp = 0
    var minX = 0
    var minY = 0
    var maxX = 0
    var maxY = 0
    var targetX = 0F
    var targetY = 0F
    var hasMoved = false
    private var onMovedListener: (Float, Float) -> Unit = { _, _ -> }
    /**
     * These cached padding values are refreshed by updateBounds; a value read while the view is
     * being constructed may not reflect the parent it ends up in.
     */
    private var parentPaddingLeft = if (parent is View) (parent as View).paddingLeft else 0
    private var parentPaddingTop = if (parent is View) (parent as View).paddingTop else 0
    private var parentPaddingRight = if (parent is View) (parent as View).paddingRight else 0
    private var parentPaddingBottom = if (parent is View) (parent as View).paddingBottom else 0

    /**
     * Signed sums of every move delta since ACTION_DOWN, used on release to tell a tap from a
     * drag.
     */
    private var totalDy = 0F
    private var totalDx = 0F

    fun setOnMovedListener(listener: (Float, Float) -> Unit) {
        onMovedListener = listener
    }

    /**
     * Keeps a 10 px margin on each side. On API 30+, when the parent has no left or top padding,
     * inset pairs are subtracted from the maximums: a 2400 px tall window with top 63 and bottom
     * 126 gives maxY = 2400 - 10 - 189 = 2201. Otherwise no insets are removed, and the parent
     * padding limits the drag instead.
     */
    fun updateBounds() {

        this.minX = 10
        this.minY = 10

        parentPaddingLeft = if (parent is View) (parent as View).paddingLeft else 0
        parentPaddingTop = if (parent is View) (parent as View).paddingTop else 0
        parentPaddingRight = if (parent is View) (parent as View).paddingRight else 0
        parentPaddingBottom = if (parent is View) (parent as View).paddingBottom else 0

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val navigationGestures =
                if (parentPaddingLeft == 0 && parentPaddingTop == 0) {
                    wm.currentWindowMetrics.windowInsets
                        .getInsets(WindowInsets.Type.navigationBars() or WindowInsets.Type.mandatorySystemGestures() or WindowInsets.Type.displayCutout())
                } else {
                    Insets.NONE
                }

            this.maxX = wm.currentWindowMetrics.bounds.width() - 10 - (navigationGestures.right + navigationGestures.left)
            this.maxY = wm.currentWindowMetrics.bounds.height() - 10 - (navigationGestures.bottom + navigationGestures.top)

            // When this shared behaviour flag is present and enabled, the horizontal
            // system-gesture insets narrow the x range from both sides.
            val avoidHorizGestureInsets =
                (EscsService.getSharedState()["avoidHorizGestureInsetsInMinimized"] as BehaviourFlag?)
            if (avoidHorizGestureInsets != null && avoidHorizGestureInsets.enabled) {
                val systemGesturesInsets = wm.currentWindowMetrics.windowInsets
                    .getInsets(WindowInsets.Type.systemGestures())
                this.minX += systemGesturesInsets.left
                this.maxX -= systemGesturesInsets.right
            }

        } else {
            // Below API 30, display metrics are used with no inset adjustment.
            this.maxX = resources.displayMetrics.widthPixels - 10
            this.maxY = resources.displayMetrics.heightPixels - 10
        }
    }

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val pointerIndex = event.actionIndex

                lastTouchX = event.getX(pointerIndex)
                lastTouchY = event.getY(pointerIndex)
                totalDy = 0F
                totalDx = 0F

                // Only one pointer is down at ACTION_DOWN, so index 0 is the pointer that started
                // the gesture.
                activePointerId = event.getPointerId(0)
                targetX = this.x
                targetY = this.y

                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val (newX, newY) = event.findPointerIndex(activePointerId).let { pointerIndex ->
                    Pair(
                        event.getX(pointerIndex),
                        event.getY(pointerIndex)
                    )
                }

                // Coordinates are relative to this view, so the distance from the down point is how
                // far the finger is from where the view stands now; lastTouchX/Y stay fixed.
                val dx = newX - lastTouchX
                val dy = newY - lastTouchY
                // Example: a view at x = 200 touched at local x 30 and moved to local x 45 gives
                // dx = 15 and targetX = 215.
                targetX = this.x + dx
                targetY = this.y + dy
                totalDy += dy
                totalDx += dx

                // Each axis must lie strictly between its minimum plus parent padding and its
                // maximum minus the margin and padding; with minX 10, maxX 1070, no padding and a
                // margin of 48 px, x must be in (10, 1022).
                val posWithinBounds = Pair(
                    (targetX > this.minX + parentPaddingLeft && targetX < this.maxX - LayoutUtils.dpToPx(
                        context,
                        rightMarginDp
                    ) - parentPaddingRight),
                    (targetY > this.minY + parentPaddingTop && targetY < this.maxY - LayoutUtils.dpToPx(
                        context,
                        bottomMarginDp
                    ) - parentPaddingBottom)
                )

                // An out-of-range axis keeps its old position, so the view can still slide along
                // the other axis at an edge.
                if (posWithinBounds.first) {
                    this.setX(targetX)
                }
                if (posWithinBounds.second) {
                    this.setY(targetY)
                }

                if (posWithinBounds.first || posWithinBounds.second) {
                    hasMoved = true
                    // An axis that was not moved is reported as -1.
                    onMovedListener(
                        if (posWithinBounds.first) targetX else -1F,
                        if (posWithinBounds.second) targetY else -1F
                    )
                }

                // Raises the view above its siblings so it is not hidden under them while dragged.
                this.bringToFront()

                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
                // With 25 px on each axis, a total horizontal travel of 30 px returns true without
                // calling the superclass, so no click fires.
                val verticalDistanceThreshold = 25F
                val horizontalDistanceThreshold = 25F

                // Only a gesture that barely moved is passed on, so it can still act as a click
                return if (abs(totalDy) < verticalDistanceThreshold && abs(totalDx) < horizontalDistanceThreshold) {
                    super.onTouchEvent(event)
                } else {
                    true
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {

                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)
                // If the tracked finger lifts, tracking moves to whichever of the first two
                // pointers remains, and its position becomes the new reference point.
                if (pointerId == activePointerId) {
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    lastTouchX = event.getX(newPointerIndex)
                    lastTouchY = event.getY(newPointerIndex)
                    activePointerId = event.getPointerId(newPointerIndex)
                }

            }
            else -> {
            }
        }

        // Pointer-up and any other action go to the superclass.
        return super.onTouchEvent(event)
    }
}
