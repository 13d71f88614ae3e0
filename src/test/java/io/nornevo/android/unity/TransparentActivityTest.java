/*
 * Checks the overlay activity that opens over the launch activity. Its window takes neither focus
 * nor touches, and key events it dispatches reach the game's focused view. A pause and resume
 * starts a new instance and finishes the current one, and a configuration change finishes it. One
 * test walks these steps in order, each starting from the state the previous one left.
 */
package io.nornevo.android.unity;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import io.nornevo.android.testing.PluginTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class TransparentActivityTest extends PluginTestBase {
    @Test
    public void overlayForwardsToTheGameReopensAfterAPauseAndClosesOnAConfigurationChange() {
        invoke();
        // The game's view has the focus in the launch activity.
        List<Integer> keys = new ArrayList<>();
        // A focusable view in the host records every key code it is given, so the overlay's
        // forwarding can be checked against the list.
        View gameView = new View(host.get());
        gameView.setFocusableInTouchMode(true);
        gameView.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode));
        host.get().addContentView(gameView, new ViewGroup.LayoutParams(10, 10));
        idle();
        gameView.requestFocus();

        ActivityController<TransparentActivity> overlay = Robolectric.buildActivity(TransparentActivity.class).setup();
        TransparentActivity activity = overlay.get();
        // Masking with the union of both flags checks that both are set and ignores any other
        // flags the window carries.
        int flags = FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCHABLE;
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        // Waits until the welcome announcement's show count in the host's shared preferences reads
        // "1" before the focus and key steps run.
        await(() -> "1".equals(host.get().getSharedPreferences("escs_shared_prefs", Context.MODE_PRIVATE)
                .getString("ESCS.plugin.storage.announcement.showCount.welcome", "")));
        // Focus is reported first, then a button-A key-down is dispatched. It must be consumed and
        // must reach the game view's listener exactly once.
        activity.onWindowFocusChanged(true);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertEquals(List.of(KeyEvent.KEYCODE_BUTTON_A), keys);

        // The host's next started activity must be the overlay class again, and the paused
        // instance must be finishing.
        overlay.pause().resume();
        assertEquals(TransparentActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh overlay is rotated to landscape; the change must finish it rather than keep it
        // running.
        ActivityController<TransparentActivity> next = Robolectric.buildActivity(TransparentActivity.class).setup();
        Configuration rotated = new Configuration(next.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        next.configurationChange(rotated);
        assertTrue(next.get().isFinishing());
    }
}
