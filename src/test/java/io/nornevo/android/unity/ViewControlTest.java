/*
 * Drives the plug-in's view statics against the host activity's layout, then checks visibilities
 * and translations. Calls that animate are followed by settle(), which advances the main looper a
 * full second so the animations end before anything is read. Each test calls invoke() first,
 * except the one that checks requests made before the start.
 */
package io.nornevo.android.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import io.nornevo.android.R;
import io.nornevo.android.testing.PluginTestBase;

import org.junit.Test;

import java.time.Duration;

public class ViewControlTest extends PluginTestBase {
    private View button() {
        return host.get().findViewById(R.id.escs_button);
    }

    /** Runs the main looper, animations included, for a second. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void announcementAskedForBeforeTheStartIsShownOnceInitialized() {
        // Both requests come before invoke(). The assertion shows the announcement request is kept
        // and its page is loaded once the plug-in has started.
        EscsAndroidUnityPlugin.maybeShowAnnouncements();
        EscsAndroidUnityPlugin.maybeShowNotifications();
        invoke();
        idle();

        assertEquals("https://escs.example/announcements/welcome", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void openEscsViewShowsTheWebView() {
        invoke();
        // The layout whose visibility openEscsView changes is the parent of the web view
        // container; after start it is invisible.
        View layout = (View) host.get().findViewById(R.id.escs_webView_container).getParent();
        settle();
        assertEquals(View.INVISIBLE, layout.getVisibility());

        EscsAndroidUnityPlugin.openEscsView();
        settle();
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    @Test
    public void buttonIsHiddenAndShown() {
        invoke();
        assertEquals(View.VISIBLE, button().getVisibility());
        EscsAndroidUnityPlugin.hideEscsButton();
        assertEquals(View.GONE, button().getVisibility());
        EscsAndroidUnityPlugin.showEscsButton();
        assertEquals(View.VISIBLE, button().getVisibility());
    }

    @Test
    public void defaultPositionsMoveTheButton() {
        invoke();
        settle();
        // Absolute values are taken as pixels and end up as the button's translation unchanged.
        EscsAndroidUnityPlugin.setDefaultPositionAbsolute(40, 200);
        settle();
        assertEquals(40, button().getTranslationX(), 0.5);
        assertEquals(200, button().getTranslationY(), 0.5);

        View root = host.get().findViewById(R.id.escs_root_button);
        // Relative values are fractions of the root's size. With a root 400 wide, 0.25 gives a
        // translation of 100; the 0.5 tolerance allows for rounding.
        EscsAndroidUnityPlugin.setDefaultPositionRelative(0.25f, 0.5f);
        settle();
        assertEquals(root.getWidth() * 0.25, button().getTranslationX(), 0.5);
        assertEquals(root.getHeight() * 0.5, button().getTranslationY(), 0.5);
    }
}
