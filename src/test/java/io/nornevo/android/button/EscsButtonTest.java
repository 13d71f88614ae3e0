/*
 * Robolectric tests of the floating button, driven through EscsAndroidUnityPlugin calls and the
 * page's postMessage. Results are read back as visibility, scale, translation and stored prefs.
 * Most tests call invoke and then settle, so animations have run before the asserts. drag sends a
 * synthetic down, an optional move and an up at the button's centre, so drag(0, 0) is a plain tap.
 */
package io.nornevo.android.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import io.nornevo.android.R;
import io.nornevo.android.testing.PluginTestBase;
import io.nornevo.android.unity.EscsAndroidUnityPlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The floating button over the game (screen under Robolectric: root 320x414 px, density 1). */
public class EscsButtonTest extends PluginTestBase {
    @Test
    public void buttonStaysHiddenUntilTheServiceIsInitializedThenShowsTheLogo() {
        // The held server keeps the init response back, so the button can be checked before the
        // service is ready.
        server.hold();
        EscsAndroidUnityPlugin.invoke(server.baseUrl(), GAME_KEY, playerBaseUrl(), (r, g, t) -> invokeResults.add(r));
        idle();
        assertEquals(View.GONE, button().getVisibility());

        server.release();
        await(() -> !invokeResults.isEmpty());
        assertEquals(View.VISIBLE, button().getVisibility());
        // The controller's text names its image URI, which must point at the logo drawable.
        assertTrue(button().getController().toString().contains("uri=res:///" + R.drawable.logo + ","));
    }

    @Test
    public void tapOpensTheModalAndDismissalBringsTheButtonBack() {
        invoke();
        settle();
        drag(-50, 100);
        // drag(0, 0) is the tap; with the modal open the button shows at scale 0.7 and translation
        // (0, 20).
        drag(0, 0);
        assertEquals(View.VISIBLE, modal().getVisibility());
        assertSpot(0.7f, 0, 20);

        page().postMessage("{\"hidePlayer\":true}");
        settle();
        assertSpot(1f, -50, 120);
    }

    @Test
    public void dragMovesTheButtonWithinTheRootStoresItAndTheNotificationsFollow() {
        invoke();
        settle();
        drag(-1000, 1000);

        MovableAnimatedButton b = button();
        assertEquals(0f, b.getX(), 0);
        assertEquals(414 - 73, b.getY(), 0);
        // Stored values are translations: getX 0 = left + translationX -123 puts the layout left
        // at 123, and y 341 with translation 341 puts the top at 0.
        assertEquals("-123.0", prefs().getString("ESCS.plugin.storage.button.x", null));
        assertEquals("341.0", prefs().getString("ESCS.plugin.storage.button.y", null));
        assertEquals(0f, notifsRoot().getX(), 0);
        // The notifications root follows the button, with its y 48 below the button's.
        assertEquals(341 + 48, notifsRoot().getY(), 0);
        assertEquals("a drag is no tap", View.INVISIBLE, modal().getVisibility());
    }

    @Test
    public void attachRestoresTheStoredSpotClamped() {
        // Left by an earlier run on a larger screen.
        prefs().edit().putString("ESCS.plugin.storage.button.x", "-30")
                .putString("ESCS.plugin.storage.button.y", "1000").commit();
        invoke();
        settle();
        // x -30 is within bounds and kept; y 1000 is cut to 414 - 73.
        assertSpot(1f, -30, 414 - 73);
    }

    @Test
    public void defaultPositionSetBeforeTheFirstLayoutIsAppliedAfterIt() {
        EscsAndroidUnityPlugin.invoke(server.baseUrl(), GAME_KEY, playerBaseUrl(), (r, g, t) -> invokeResults.add(r));
        // Set before the init response arrives; 0.25 x 320 = 80 and 0.5 x 414 = 207 give the spot
        // applied after layout.
        EscsAndroidUnityPlugin.setDefaultPositionRelative(0.25f, 0.5f);
        await(() -> !invokeResults.isEmpty());
        settle();
        assertSpot(1f, 80, 207);
    }

    @Test
    public void defaultPositionIsIgnoredOnceTheUserPlacedTheButton() {
        invoke();
        settle();
        EscsAndroidUnityPlugin.setDefaultPositionAbsolute(40, 200);
        settle();
        assertSpot(1f, 40, 200);

        drag(30, 30);
        // The drag moved the spot to (70, 230) and stored it, so a new default no longer moves the
        // button.
        EscsAndroidUnityPlugin.setDefaultPositionAbsolute(0, 0);
        settle();
        assertSpot(1f, 70, 230);
    }

    @Test
    public void hideAndShowParkTheNotificationsOrBringThemUnderTheButton() {
        invoke();
        settle();
        EscsAndroidUnityPlugin.setDefaultPositionAbsolute(40, 200);
        settle();
        EscsAndroidUnityPlugin.hideEscsButton();
        settle();
        assertEquals(View.GONE, button().getVisibility());
        // While hidden, the notifications root is parked at translation (10, 10).
        assertEquals(10f, notifsRoot().getTranslationX(), 0);
        assertEquals(10f, notifsRoot().getTranslationY(), 0);

        // The web app restores, then minimises its player: the web view sends showButton, hideButton.
        page().postMessage("{\"resizePlayer\":{\"minimized\":false}}");
        settle();
        assertEquals(View.VISIBLE, button().getVisibility());
        // Shown again, the notifications sit at the button's x 40 plus 160 - 36, and 48 below its
        // y 200.
        assertEquals(40 + 160 - 36, notifsRoot().getTranslationX(), 0);
        assertEquals(200 + 48, notifsRoot().getTranslationY(), 0);

        page().postMessage("{\"resizePlayer\":{\"minimized\":true}}");
        settle();
        assertEquals(View.GONE, button().getVisibility());
    }

    @Test
    public void rotationRepositionsTheButton() {
        invoke();
        settle();
        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Repositioning is animated, so settle repeats until translationY reaches 10.
        await(() -> {
            settle();
            return button().getTranslationY() == 10f;
        });
        View root = host.get().findViewById(R.id.escs_root_button);
        assertTrue(button().getTranslationX() > 0);
        assertTrue(button().getX() + 73 <= root.getWidth());
    }

    private MovableAnimatedButton button() {
        return host.get().findViewById(R.id.escs_button);
    }

    private View notifsRoot() {
        return host.get().findViewById(R.id.escs_notifications_root);
    }

    /** The web view's modal layout, INVISIBLE until a modal opens. */
    private View modal() {
        return (View) webView().getParent().getParent();
    }

    private static SharedPreferences prefs() {
        // Read back to check what the drag stored through EscsService.setItem.
        return RuntimeEnvironment.getApplication().getSharedPreferences("escs_shared_prefs", 0);
    }

    private void assertSpot(float scale, float translationX, float translationY) {
        assertEquals(scale, button().getScaleX(), 0.001f);
        assertEquals(translationX, button().getTranslationX(), 0.001f);
        assertEquals(translationY, button().getTranslationY(), 0.001f);
    }

    /** Lets the running animations finish. */
    static void settle() {
        // Advances the main looper's clock by 2 s and runs every message that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A finger put down on the button's centre, moved by (dx, dy) and lifted. */
    private void drag(float dx, float dy) {
        MovableAnimatedButton b = button();
        float x = b.getWidth() / 2f, y = b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With no MOVE the totals stay 0, so the up acts as a tap.
        if (dx != 0 || dy != 0) {
            b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }
}
