/*
 * A transparent overlay activity that opens without a title bar over the activity stored in
 * InitProvider.launchActivity, and on creation asks EscsService to show any announcements and
 * notifications. Its window neither takes focus nor receives touches. Key and focus events are
 * forwarded to the launch activity. On its first resume after a pause, it brings the launch
 * activity to the front, starts a fresh copy of itself over it, and finishes. Any configuration
 * change delivered to it also finishes it.
 */
package io.nornevo.android.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import io.nornevo.android.service.EscsService;

public class TransparentActivity extends AppCompatActivity {

    /**
     * Set only in onPause and never cleared. The instance finishes on the first resume that
     * follows, so the flag separates the initial resume from a return.
     */
    private boolean wasPaused = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is attached to the window, so it runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // These flags keep touches and key focus from landing on the overlay, so the window
        // underneath keeps receiving input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        EscsService.INSTANCE.maybeShowAnnouncements();
        EscsService.INSTANCE.maybeShowNotifications();
    }
    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A return from a pause recreates the overlay instead of resuming this instance. The
        // launch activity is raised first, then a new overlay starts on top of it, and this one
        // finishes.
        if(wasPaused){
            //return to unity and quit self
            Intent notificationIntent = new Intent(this, InitProvider.launchActivity.getClass());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityIfNeeded(notificationIntent, 0);

            //reopen this overlay on top of the launch activity
            Intent intentFs = new Intent(InitProvider.launchActivity, TransparentActivity.class);
            InitProvider.launchActivity.startActivity(intentFs);

            this.finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        InitProvider.launchActivity.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the launch activity's result directly, so this overlay's own key handling never
     * runs.
     */
    public  boolean dispatchKeyEvent(KeyEvent event) {
        return InitProvider.launchActivity.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("ESCS", "test");
        return InitProvider.launchActivity.onKeyUp(keyCode, event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("ESCS", "test");
        return InitProvider.launchActivity.onKeyDown(keyCode, event);
    }
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
