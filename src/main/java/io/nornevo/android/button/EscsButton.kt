/*
 * Places a draggable, animated floating button and its notification panel into a host ViewGroup,
 * and keeps both in step with events from EscsService. attach inflates the layout, wires click and
 * drag listeners, and subscribes to service events, keeping each remover in observerRemovers so
 * that detach can unsubscribe. A click asks the service to show a modal and shrinks the button to
 * initialX/initialY after saving its translation in saveX/saveY; "modalDismissed" animates it
 * back. Default-position setters defer their request until layoutReady, then animate button and
 * notifications to it unless a stored x position exists. Every animation is a 500 ms overshoot
 * tween that keeps raising the views to the front.
 */
package io.nornevo.android.button

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout

import app.nornevo.LayoutUtils.applyInsetsListener
import app.nornevo.LayoutUtils.dpToPx
import app.nornevo.notification.NotificationPanel
import app.animation.CloseChannelsHandler
import app.animation.CloseTagsHandler
import app.animation.GlobalLayoutPositioner
import app.animation.ModalShowAction

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

import io.nornevo.android.R
import io.nornevo.android.service.EscsService
import io.nornevo.android.service.entity.NotificationData

/**
 * inflater builds the button layout. rootView receives that layout and is the tree every
 * findViewById searches. context is used for dp conversion, Fresco and the current orientation.
 */
class EscsButton(val inflater:LayoutInflater,val rootView:ViewGroup,val context:Context){
    /**
     * Set at the end of attach and cleared by detach; clicks and "moveButtonToTop" events are
     * ignored while it is false.
     */
    var attached = false
    private var buttonView:View? = null
    /**
     * True from a click (through moveButtonToDefault) or a "modalOpened" event until
     * moveButtonBack runs.
     */
    var modalOpen = false
    /**
     * Tells onRootLayout whether defaultX/defaultY are fractions of buttonRoot's size (true) or
     * pixel translations (false).
     */
    var isRelative = false
    /**
     * Last requested default position: pixels in absolute mode, fractions in relative mode, e.g.
     * 0.5 for half the width.
     */
    var defaultX = 0f
    var defaultY = 50f
    /**
     * Translation the button moves to, at scale 0.7, while the modal is shown; in portrait the
     * notifications follow it there.
     */
    var initialX = 0f
    var initialY = 20f
    /**
     * The translation that moveButtonBack animates the button back to.
     */
    private var saveX = 0f
    private var saveY = 0f
    /**
     * Last notifications position from a drag. -1 means no drag yet, so setVisible animates to
     * notifTargetX/notifTargetY instead of restoring this spot.
     */
    private var notifX = -1f
    private var notifY = -1f
    /**
     * Where a laid-out default setter last sent the notifications; setVisible(VISIBLE) animates
     * back here while notifX is negative. Stays -1 until such a setter runs.
     */
    var notifTargetX = -1f
    var notifTargetY = -1f
    var notificationPanel:NotificationPanel? = null
    /**
     * Set by onRootLayout; until then the default setters only record their arguments and set
     * pendingDefaultSet.
     */
    var layoutReady = false
    var pendingDefaultSet = false
    /**
     * One remover per EscsService.on subscription made in attach; detach calls each one and clears
     * the list, so a later attach starts empty.
     */
    private val observerRemovers = ArrayList<() -> Unit>()

    companion object{
        // Slides the notifications root to sit beside a button at translation (x, y): 48 dp lower
        // and shifted by half the root's width minus 36 dp (width / 2 is integer division). With
        // density 2, x = 100, y = 50 and a 1080 px root: X = 100 + 540 − 72 = 568, Y = 50 + 96 =
        // 146. onEnd runs only when the Y animator ends; the X animator starts just before it with
        // the same 500 ms.
        fun animateNotifications(button:EscsButton,x:Float,y:Float, onEnd:() -> Unit){
            val btnRoot = button.rootView.findViewById<View>(R.id.escs_root_button)
            val notificationsRoot = button.rootView.findViewById<View>(R.id.escs_notifications_root) as RelativeLayout

            val newTranslateY = y + dpToPx(button.context,48)
            val newTranslateX = x + (btnRoot.width / 2) - dpToPx(button.context,36)

            val animX = ObjectAnimator.ofFloat(notificationsRoot, View.TRANSLATION_X, newTranslateX)
            animX.setInterpolator(OvershootInterpolator(1.0f))
            animX.setDuration(500)
            animX.start()

            val animY = ObjectAnimator.ofFloat(notificationsRoot, View.TRANSLATION_Y, newTranslateY)
            animY.setInterpolator(OvershootInterpolator(1.0f))
            animY.setDuration(500)
            // Each frame raises the notifications root above its siblings so the moving panel is
            // not drawn beneath them.
            animY.addUpdateListener { bringNotifToFrontOnYUpdate(notificationsRoot, it) }
            animY.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    notificationsRoot.bringToFront()
                    onEnd()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animY.start()
        }

        private fun bringNotifToFrontOnYUpdate(root:RelativeLayout,animation:ValueAnimator){
            root.bringToFront()
        }

        // Parks the notifications at translation (10 dp, 10 dp), e.g. 20 px each at density 2,
        // with the same 500 ms overshoot as the show path. This is used when the button is hidden,
        // in landscape while the modal is open, and when the button returns invisible.
        fun hideNotifications(button:EscsButton){
            val notifsRoot = button.rootView.findViewById<View>(R.id.escs_notifications_root) as RelativeLayout

            val animX = ObjectAnimator.ofFloat(notifsRoot, View.TRANSLATION_X, dpToPx(button.context,10).toFloat())
            animX.setInterpolator(OvershootInterpolator(1.0f))
            animX.setDuration(500)
            animX.start()

            val animY = ObjectAnimator.ofFloat(notifsRoot, View.TRANSLATION_Y, dpToPx(button.context,10).toFloat())
            animY.setInterpolator(OvershootInterpolator(1.0f))
            animY.setDuration(500)
            animY.addUpdateListener { button.bringNotifToFrontOnUpdate(notifsRoot, it) }
            animY.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    notifsRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animY.start()

        }

        // Does nothing once detached. Otherwise it asks the service for "showModal" with no
        // arguments, then shrinks and parks the button via moveButtonToDefault.
        private fun onButtonClick(button:EscsButton,v:View){
            if(!button.attached){
                return
            }
            EscsService.call("showModal",mapOf())
            button.moveButtonToDefault()
        }
    }

    init{
        // Fresco has to be initialized before attach builds the drawee controller; every new
        // EscsButton calls this again.
        Fresco.initialize(context)
    }

    /**
     * Returns this so that construction and attach can be chained. The other methods look up
     * escs_button, escs_root_button and escs_notifications_root under rootView and cast them, so
     * they depend on the views this adds.
     */
    fun attach():EscsButton{
        // Inflated with no parent and then added to rootView; buttonView is kept so detach can
        // remove exactly this view.
        buttonView = inflater.inflate(R.layout.escs_button,null)

        applyInsetsListener(buttonView!!, null)

        rootView.addView(buttonView)

        val buttonDisplay = rootView.findViewById<View>(R.id.escs_button) as MovableAnimatedButton
        val buttonRoot = rootView.findViewById<View>(R.id.escs_root_button) as RelativeLayout
        // Stays hidden until the service reports it is initialized, either right away below or
        // through the "initialized" event.
        buttonDisplay.setVisibility(View.GONE)
        // Drag positions go to onButtonMoved so the notifications follow the button.
        buttonDisplay.setOnMovedListener { x, y -> onButtonMoved(x, y) }

        // The panel is built inside buttonRoot, and its action click opens the modal through
        // ModalShowAction.
        notificationPanel = NotificationPanel(inflater,buttonRoot, 20)
        notificationPanel?.initViews()
        notificationPanel?.onActionClick = ModalShowAction(this, buttonRoot)

        // If the service is already initialized, the button shows now. Otherwise the listener
        // shows it later and stays registered until detach.
        if(EscsService.getStatus().initialized){
            setVisible(View.VISIBLE)
        }
        else{
            observerRemovers += EscsService.on("initialized") {
                setVisible(View.VISIBLE)
            }
        }

        val controller = Fresco.newDraweeControllerBuilder()
            .setUri("res:///" + R.drawable.logo)
            .setAutoPlayAnimations(true)
            .build()

        buttonDisplay.setController(controller)

        buttonDisplay.setOnClickListener { v -> onButtonClick(this,v) }

        // A 73 dp square centred horizontally in buttonRoot, e.g. 146 px at density 2. The
        // setters' translations move the button away from this centred place.
        val params = RelativeLayout.LayoutParams(dpToPx(context,73),dpToPx(context,73))
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)

        buttonDisplay.setLayoutParams(params)

        // Positions the button after the first layout and applies a default set before it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(GlobalLayoutPositioner(this))

        // The raise is posted, so it happens later on rootView's UI thread instead of inside the
        // event callback.
        observerRemovers += EscsService.on("moveButtonToTop") {
            if(attached){
                val buttonDisplay = rootView.findViewById<View>(R.id.escs_button)
                rootView.post {
                    buttonDisplay.bringToFront()
                }
            }
        }

        // A dismissed modal animates the button back to saveX/saveY at full scale.
        observerRemovers += EscsService.on("modalDismissed") {
            moveButtonBack()
        }

        observerRemovers += EscsService.on("showNotification") { event ->
            handleNotificationData(event)
        }

        observerRemovers += EscsService.on("closeChannelsNotifications", CloseChannelsHandler(this))

        observerRemovers += EscsService.on("closeTagsNotifications", CloseTagsHandler(this))

        observerRemovers += EscsService.on("modalOpened") {
            modalOpen = true
        }

        observerRemovers += EscsService.on("hideButton") {
            hideButton()
        }

        observerRemovers += EscsService.on("showButton") {
            showButton()
        }

        // Set only after every listener and subscription is in place.
        attached = true

        return this
    }

    // Keeps the notifications next to the button while it is dragged.
    fun onButtonMoved(x:Float, y:Float){
        // setX and setY write the visual position (left plus translation), unlike the translation
        // targets used by the animators. At density 2, a drag to (300, 400) puts the notifications
        // at (300, 496). notifX/notifY keep that spot so setVisible can restore it after a hide.
        val notifsRoot = rootView.findViewById<View>(R.id.escs_notifications_root) as RelativeLayout
        notifX = x
        notifY = y + dpToPx(context,48)
        notifsRoot.setX(notifX)
        notifsRoot.setY(notifY)
    }

    // Applies a default position that was requested before the first layout pass.
    private fun onRootLayout(){
        // From here on, the default setters animate immediately instead of deferring.
        layoutReady = true

        // The flag is cleared before the replay. The replay repeats whichever setter ran last,
        // since both overwrite defaultX, defaultY and isRelative.
        if(pendingDefaultSet){
            pendingDefaultSet = false
            if(isRelative){
                setDefaultPositionRelative(defaultX,defaultY)
            }
            else{
                setDefaultPositionAbsolute(defaultX,defaultY)
            }
        }
    }

    fun handleNotificationData(data:Map<String,Any?>){
        rootView.post {
            // The event map must hold a NotificationData under "notificationData"; any other value
            // makes this cast throw inside the posted block.
            val notificationData = data["notificationData"] as NotificationData
            notificationPanel?.postNotification(notificationData)
        }
    }

    fun detach(){
        // Each observer is removed through the remover that on() gave for it in attach.
        observerRemovers.forEach { it() }
        observerRemovers.clear()
        // The whole inflated button layout leaves rootView at once.
        rootView.removeView(buttonView)
        val buttonDisplay = buttonView?.findViewById<View>(R.id.escs_button) as? SimpleDraweeView
        // The panel's action becomes a no-op, and its panel view and each notification view are
        // taken out of their parents; notificationPanel itself stays set.
        notificationPanel?.let { panel ->
            val notifications = panel.rootView.findViewById<RelativeLayout>(R.id.escs_notifications)
            panel.onActionClick = {}
            panel.rootView.removeView(panel.panelView)
            for (notificationView in panel.notificationViews) {
                notifications?.removeView(notificationView)
            }
        }
        // buttonDisplay is looked up in the removed view itself, so its click listener is cleared.
        buttonDisplay?.setOnClickListener(null)
        // From now on clicks and "moveButtonToTop" events do nothing.
        attached = false
    }

    /**
     * Moves the button to pixel translation (xPos, yPos) from its centred place and sends the
     * notifications there too. If the stored "ESCS.plugin.storage.button.x" parses as a float,
     * that stored position wins and the call returns before recording anything.
     */
    fun setDefaultPositionAbsolute(xPos:Float,yPos:Float){
        val persistedX = EscsService.getItem("ESCS.plugin.storage.button.x").toFloatOrNull()
        if (persistedX != null) return
        val buttonRoot = rootView.findViewById<View>(R.id.escs_root_button)
        val buttonDisplay = rootView.findViewById<View>(R.id.escs_button) as SimpleDraweeView
        // Raised before the layout check, so this also happens for a deferred request.
        buttonDisplay.bringToFront()
        isRelative = false
        defaultX = xPos
        defaultY = yPos

        // Before the first layout pass the values are only recorded. GlobalLayoutPositioner
        // replays them once the root has been laid out.
        if(!layoutReady) {
            pendingDefaultSet = true
        }
        else{
            // saveX/saveY make this the spot moveButtonBack returns to; notifTargetX/notifTargetY
            // make it the spot setVisible uses before any drag.
            saveX = defaultX
            saveY = defaultY
            notifTargetX = saveX
            notifTargetY = saveY
            animateNotifications(this,xPos,yPos, {})
            val animX = ObjectAnimator.ofFloat(buttonDisplay,View.TRANSLATION_X,defaultX)
            animX.setInterpolator(OvershootInterpolator(1.0f))
            animX.setDuration(500)
            // Every frame raises buttonRoot, and the end listener raises it once more.
            animX.addUpdateListener { v -> onAbsoluteTranslateXUpdate(buttonRoot,v) }
            animX.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animX.start()
            val animY = ObjectAnimator.ofFloat(buttonDisplay,View.TRANSLATION_Y,defaultY)
            animY.setInterpolator(OvershootInterpolator(1.0f))
            animY.setDuration(500)
            animY.addUpdateListener { v -> onAbsoluteTranslateYUpdate(buttonRoot,v) }
            animY.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animY.start()
        }
    }

    /**
     * Works like setDefaultPositionAbsolute, but xPart and yPart are fractions of buttonRoot's
     * laid-out size, so the pixels can only be worked out after layout.
     */
    fun setDefaultPositionRelative(xPart:Float,yPart:Float){
        val persistedX = EscsService.getItem("ESCS.plugin.storage.button.x").toFloatOrNull()
        if (persistedX != null) return
        val buttonRoot = rootView.findViewById<View>(R.id.escs_root_button)
        val buttonDisplay = rootView.findViewById<View>(R.id.escs_button) as SimpleDraweeView
        buttonDisplay.bringToFront()

        isRelative = true
        defaultX = xPart
        defaultY = yPart

        // Deferred: onRootLayout later replays the stored fractions, so they are resolved against
        // the size buttonRoot has at that time.
        if(!layoutReady) {
            pendingDefaultSet = true
            return
        }
        else{
            // For a 1080 × 1920 root, xPart 0.5 and yPart 0.25 give saveX 540 and saveY 480.
            saveX = (buttonRoot.width * xPart).toFloat()
            saveY = (buttonRoot.height * yPart).toFloat()
            notifTargetX = saveX
            notifTargetY = saveY

            animateNotifications(this,saveX,saveY, {})

            val animX = ObjectAnimator.ofFloat(buttonDisplay,View.TRANSLATION_X,saveX)
            animX.setInterpolator(OvershootInterpolator(1.0f))
            animX.setDuration(500)
            animX.addUpdateListener { v -> onRelativeTranslateXUpdate(buttonRoot,v) }
            animX.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animX.start()
            val animY = ObjectAnimator.ofFloat(buttonDisplay,View.TRANSLATION_Y,saveY)
            animY.setInterpolator(OvershootInterpolator(1.0f))
            animY.setDuration(500)
            animY.addUpdateListener { v -> onRelativeTranslateYUpdate(buttonRoot,v) }
            animY.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animY.start()
        }
    }

    /**
     * Changes only the escs_button view, not the whole buttonView. VISIBLE raises rootView within
     * its parent and restores the notifications: straight to the last drag spot if notifX is at
     * least 0, or else animated to notifTargetX/notifTargetY. GONE or INVISIBLE parks them with
     * hideNotifications; any other value changes only the button.
     */
    fun setVisible(visibility:Int){
        rootView.findViewById<View>(R.id.escs_button).setVisibility(visibility)
        if(visibility == View.VISIBLE){
            rootView.bringToFront()
        }
        val notifsRoot = rootView.findViewById<View>(R.id.escs_notifications_root) as RelativeLayout
        if(visibility == View.VISIBLE){
            if(notifX >= 0){
                notifsRoot.setX(notifX)
                notifsRoot.setY(notifY)
            }
            else{
                animateNotifications(this,notifTargetX,notifTargetY, {} )
            }
        }
        else if(visibility == View.GONE || visibility == View.INVISIBLE){
            hideNotifications(this)
        }
    }

    fun hideButton(){
        // Posted, so a request from an event handler is applied later on rootView's UI thread;
        // showButton does the same.
        rootView.post {
            setVisible(View.GONE)
        }
    }

    fun showButton(){
        rootView.post {
            setVisible(View.VISIBLE)
        }
    }

    /**
     * Shrinks the button to 0.7 and moves it to initialX/initialY while the modal is open.
     * moveButtonBack undoes this.
     */
    fun moveButtonToDefault(){
        // Set before the post, so modalOpen is already true before the animation begins.
        modalOpen = true

        val buttonRoot = rootView.findViewById<View>(R.id.escs_root_button)
        val buttonDisplay = rootView.findViewById<View>(R.id.escs_button) as SimpleDraweeView

        // Everything else is posted to buttonRoot, so the translation is read after earlier work
        // on its queue has run.
        buttonRoot.post {
            buttonRoot.requestFocus()

            buttonDisplay.bringToFront()

            // The current translation is captured before the animations start, so moveButtonBack can
            // return the button to where the user left it.
            saveX = buttonDisplay.translationX
            saveY = buttonDisplay.translationY

            // In landscape the notifications are parked instead of following the shrunken button.
            val orientation = context.resources.configuration.orientation
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                hideNotifications(this)
            }
            else{
                animateNotifications(this,initialX,initialY, {})
            }

            // X, Y and both scale animators share the 500 ms overshoot, so they end together; each
            // update and each end raises buttonRoot.
            val animX = ObjectAnimator.ofFloat(buttonDisplay,View.TRANSLATION_X,initialX)
            animX.setInterpolator(OvershootInterpolator(1.0f))
            animX.setDuration(500)
            animX.addUpdateListener { v -> onRelocateTranslateXUpdate(buttonRoot,v) }
            animX.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animX.start()
            val animY = ObjectAnimator.ofFloat(buttonDisplay,View.TRANSLATION_Y,initialY)
            animY.setInterpolator(OvershootInterpolator(1.0f))
            animY.setDuration(500)
            animY.addUpdateListener { v -> onRelocateTranslateYUpdate(buttonRoot,v) }
            animY.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animY.start()

            // moveButtonBack restores this 0.7 scale to 1.0.
            val animScaleX = ObjectAnimator.ofFloat(buttonDisplay,View.SCALE_X,0.7f)
            animScaleX.setInterpolator(OvershootInterpolator(1.0f))
            animScaleX.setDuration(500)
            animScaleX.addUpdateListener { v -> onRelocateScaleXUpdate(buttonRoot,v) }
            animScaleX.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animScaleX.start()
            val animScaleY = ObjectAnimator.ofFloat(buttonDisplay,View.SCALE_Y,0.7f)
            animScaleY.setInterpolator(OvershootInterpolator(1.0f))
            animScaleY.setDuration(500)
            animScaleY.addUpdateListener { v -> onRelocateScaleYUpdate(buttonRoot,v) }
            animScaleY.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animScaleY.start()
        }
    }

    /**
     * Each call adds one more GlobalLayoutPositioner, which re-positions the button after the next
     * layout pass and then removes itself.
     */
    fun onConfigurationChanged(newConfig: Configuration){
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(GlobalLayoutPositioner(this))
    }

    /**
     * Restores the spot saved by moveButtonToDefault or a default setter and returns the scale
     * to 1.0.
     */
    fun moveButtonBack(){
        // Cleared at once, although the animations only start in the post below.
        modalOpen = false

        val buttonRoot = rootView.findViewById<View>(R.id.escs_root_button)
        val buttonDisplay = rootView.findViewById<View>(R.id.escs_button) as SimpleDraweeView

        buttonRoot.post {
            buttonDisplay.bringToFront()

            // A hidden button, for example after "hideButton", keeps its notifications parked
            // instead of bringing them back with it.
            if(buttonDisplay.visibility == View.VISIBLE){
                animateNotifications(this,saveX,saveY, {})
            }
            else{
                hideNotifications(this)
            }

            // saveX/saveY come from whichever ran last: moveButtonToDefault capturing the
            // translation, or a laid-out default setter. Before either has run they are 0, which
            // is the centred place.
            val animX = ObjectAnimator.ofFloat(buttonDisplay,View.TRANSLATION_X,saveX)
            animX.setInterpolator(OvershootInterpolator(1.0f))
            animX.setDuration(500)
            animX.addUpdateListener { v -> onClickTranslateXUpdate(buttonRoot,v) }
            animX.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animX.start()
            val animY = ObjectAnimator.ofFloat(buttonDisplay,View.TRANSLATION_Y,saveY)
            animY.setInterpolator(OvershootInterpolator(1.0f))
            animY.setDuration(500)
            animY.addUpdateListener { v -> onClickTranslateYUpdate(buttonRoot,v) }
            animY.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animY.start()

            val animScaleX = ObjectAnimator.ofFloat(buttonDisplay,View.SCALE_X,1.0f)
            animScaleX.setInterpolator(OvershootInterpolator(1.0f))
            animScaleX.setDuration(500)
            animScaleX.addUpdateListener { v -> onClickScaleXUpdate(buttonRoot,v) }
            animScaleX.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animScaleX.start()
            val animScaleY = ObjectAnimator.ofFloat(buttonDisplay,View.SCALE_Y,1.0f)
            animScaleY.setInterpolator(OvershootInterpolator(1.0f))
            animScaleY.setDuration(500)
            animScaleY.addUpdateListener { v -> onClickScaleYUpdate(buttonRoot,v) }
            animScaleY.addListener(object:Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    buttonRoot.bringToFront()
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationStart(animation: Animator) {
                }
            })
            animScaleY.start()
        }
    }

    /**
     * Frame callbacks for the default setters' animators. Each raises buttonRoot so views added
     * later do not cover the button while it moves.
     */
    private fun onRelativeTranslateXUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onRelativeTranslateYUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onAbsoluteTranslateXUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onAbsoluteTranslateYUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    /**
     * Frame callbacks for the move and shrink in moveButtonToDefault, keeping buttonRoot on top
     * each frame.
     */
    private fun onRelocateTranslateXUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onRelocateTranslateYUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onRelocateScaleXUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onRelocateScaleYUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    /**
     * Frame callbacks for moveButtonBack's move and regrow, keeping buttonRoot on top each frame.
     */
    private fun onClickTranslateXUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onClickTranslateYUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onClickScaleXUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    private fun onClickScaleYUpdate(btnRoot:View,animation:ValueAnimator){
        btnRoot.bringToFront()
    }

    /**
     * Frame hook for hideNotifications' Y animator. It raises the notifications root the same way
     * bringNotifToFrontOnYUpdate does on the show path.
     */
    private fun bringNotifToFrontOnUpdate(root:RelativeLayout,animation:ValueAnimator){
        root.bringToFront()
    }
}
