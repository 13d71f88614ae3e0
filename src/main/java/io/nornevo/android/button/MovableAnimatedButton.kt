/*
 * Turns the touch stream into a click or a drag. DOWN records the finger's point and seeds
 * targetX/targetY from x/y; each MOVE adds the finger's step, clamps it, moves the view and passes
 * the new x/y to onMovedListener; UP or CANCEL reads the summed movement to choose between the
 * two. The bounds are written from outside and must be set before a drag: with all four at 0 the
 * clamp pins the button at 0, 0.
 */
package io.nornevo.android.button

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.facebook.drawee.view.SimpleDraweeView

import app.animation.NoOpFloatPairAction

import io.nornevo.android.service.EscsService

import kotlin.math.abs

/**
 * The floating button: a tap reaches the click listener, a drag moves the button inside
 * [minX, maxX - width] x [minY, maxY - height] and stores its translation as the user's spot.
 */
@SuppressLint("ClickableViewAccessibility")
class MovableAnimatedButton : SimpleDraweeView {

    /**
     * Tracked finger's reference point, reset on DOWN and when another pointer takes over.
     */
    private var lastTouchX = 0F
    private var lastTouchY = 0F
    /**
     * Pointer whose motion moves the button; INVALID_POINTER_ID between gestures.
     */
    var activePointerId: Int = MotionEvent.INVALID_POINTER_ID
    // Display-cutout insets, set by GlobalLayoutPositioner.
    var insetLeft = 0
    var insetTop = 0
    var insetRight = 0
    var insetBottom = 0
    /**
     * Parent-space limits: x stays within [minX, maxX - width], so with minX 0, maxX 320 and a
     * width of 60 it ranges from 0 to 260.
     */
    var minX = 0
    var minY = 0
    var maxX = 0
    var maxY = 0
    /**
     * Where the button is being moved to: seeded from x/y on DOWN, then advanced and clamped by
     * each MOVE.
     */
    var targetX = 0F
    var targetY = 0F
    private var onMovedListener: (Float, Float) -> Unit = NoOpFloatPairAction

    /**
     * Signed sums of this gesture's MOVE steps, read only on UP; 30 px right and then 30 px back
     * sums to 0 and still counts as a tap.
     */
    private var totalDy = 0F
    private var totalDx = 0F

    fun setOnMovedListener(listener: (Float, Float) -> Unit) {
        onMovedListener = listener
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

                activePointerId = event.getPointerId(0)
                targetX = this.x
                targetY = this.y

                // The press has to reach the default handling, or a tap never becomes a click.
                super.onTouchEvent(event)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Read by the tracked pointer's id, since its index can change between events.
                val (newX, newY) = event.findPointerIndex(activePointerId).let { pointerIndex ->
                    Pair(
                        event.getX(pointerIndex),
                        event.getY(pointerIndex)
                    )
                }

                // Coordinates are relative to this view, which moves along with the finger, so the
                // distance from the down point is the step since the previous event.
                val dx = newX - lastTouchX
                val dy = newY - lastTouchY
                totalDy += dy
                totalDx += dx

                // Clamped so the whole button stays inside the bounds.
                targetX = (targetX + dx).coerceAtMost((maxX - width).toFloat()).coerceAtLeast(minX.toFloat())
                // For y, with maxY 414 and a height of 60, targetY 350 plus a 20 px step is capped
                // at 354.
                targetY = (targetY + dy).coerceAtMost((maxY - height).toFloat()).coerceAtLeast(minY.toFloat())

                // setX/setY set the translation to x minus the layout position, which is why UP
                // stores translationX/Y rather than x/y.
                this.setX(targetX)
                this.setY(targetY)
                onMovedListener(this.x, this.y)

                this.bringToFront()

                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
                // Thresholds are in pixels of cumulative movement; below both, the release still
                // goes to the default handling and acts as a click.
                val verticalDistanceThreshold = 25F
                val horizontalDistanceThreshold = 25F

                // Example: totals of 10 and 24 px stay a tap; 25 px on either axis is a drag,
                // since the comparison is strict.
                if (abs(totalDy) < verticalDistanceThreshold && abs(totalDx) < horizontalDistanceThreshold) {
                    return super.onTouchEvent(event)
                }

                // A drag: only here is the spot stored, as translation, for GlobalLayoutPositioner
                // to restore. Programmatic moves never write it.
                EscsService.setItem("ESCS.plugin.storage.button.x", translationX.toString())
                EscsService.setItem("ESCS.plugin.storage.button.y", translationY.toString())

                // Cancelled for the default handling, so the drag does not end in a click.
                val cancel = MotionEvent.obtain(event)
                cancel.action = MotionEvent.ACTION_CANCEL
                super.onTouchEvent(cancel)
                cancel.recycle()
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {

                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, the other of the first two pointers takes
                    // over, and its position becomes the new reference.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    lastTouchX = event.getX(newPointerIndex)
                    lastTouchY = event.getY(newPointerIndex)
                    activePointerId = event.getPointerId(newPointerIndex)
                }

            }
            else -> {
            }
        }

        return super.onTouchEvent(event)
    }
}
