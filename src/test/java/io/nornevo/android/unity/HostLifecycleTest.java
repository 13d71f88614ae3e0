/*
 * Drives the launch activity through its lifecycle with Robolectric's ActivityController and
 * checks how the plug-in follows it. The tests cover a repeated invoke, every entry point called
 * after the activity is gone, a landscape configuration change, results the host forwards for
 * permissions and files, and teardown followed by a new activity in the same process. The received
 * list collects anything a handler hands back, so an empty list proves that no handler ran.
 */
package io.nornevo.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayerActivity;

import io.nornevo.android.R;
import io.nornevo.android.service.EscsService;
import io.nornevo.android.testing.PluginTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The launch activity's life as Android plays it, and the host's forwarding of results. */
public class HostLifecycleTest extends PluginTestBase {
    private final List<String> received = new ArrayList<>();

    private ViewGroup content() {
        return host.get().findViewById(android.R.id.content);
    }

    @Test
    public void secondInvokeDoesNothing() {
        invoke();
        // The child count is taken after the first invoke, so any view a second invoke added would
        // show as a difference.
        int children = content().getChildCount();
        EscsAndroidUnityPlugin.invoke(server.baseUrl(), GAME_KEY, playerBaseUrl(), (r, g, t) -> received.add(r));
        idle();

        assertEquals(children, content().getChildCount());
        // The second call must not leave initialisation marked as running.
        assertFalse(EscsService.INSTANCE.getStatus().getInitInProgress());
    }

    @Test
    public void withoutLaunchActivityEveryEntryPointReturnsAtOnce() {
        // The activity is destroyed before any invoke, so every call below finds no launch
        // activity.
        host.pause().stop().destroy();
        EscsAndroidUnityPlugin.invoke(server.baseUrl(), GAME_KEY, playerBaseUrl(), (r, g, t) -> received.add(r));
        EscsAndroidUnityPlugin.startGame((a, b, c, d) -> received.add("start"));
        EscsAndroidUnityPlugin.progressGame("x", (a, b) -> received.add("progress"));
        EscsAndroidUnityPlugin.endGame("x", (a, b, c, d) -> received.add("end"));
        EscsAndroidUnityPlugin.getIngameRewards(received::add);
        EscsAndroidUnityPlugin.setPlayerMeta("x", "x", received::add);
        EscsAndroidUnityPlugin.registerInGamePlayerId("steam", "1");
        EscsAndroidUnityPlugin.followDeepLink("x");
        EscsAndroidUnityPlugin.respondGameUserProfilePermissions("r", "x");
        EscsAndroidUnityPlugin.maybeShowAnnouncements();
        EscsAndroidUnityPlugin.maybeShowNotifications();
        EscsAndroidUnityPlugin.openEscsView();
        EscsAndroidUnityPlugin.hideEscsButton();
        EscsAndroidUnityPlugin.showEscsButton();
        EscsAndroidUnityPlugin.setDefaultPositionAbsolute(1, 1);
        EscsAndroidUnityPlugin.setDefaultPositionRelative(1, 1);
        EscsAndroidUnityPlugin.onDeviceConfigurationChanged(new Configuration());
        EscsAndroidUnityPlugin.onRequestPermissionsResult(100, new String[0], new int[0]);
        EscsAndroidUnityPlugin.onActivityResult(111, Activity.RESULT_OK, null);
        idle();

        // No handler ran and no toast was shown, so every call returned without doing anything.
        assertTrue(received.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(EscsService.INSTANCE.getStatus().getInitInProgress());
        // The player id passed to registerInGamePlayerId was not stored.
        assertNotEquals("steam", EscsService.INSTANCE.getInGamePlayerId());
    }

    @Test
    public void rotationReattachesAndReloadsTheWebViewAndRepositionsTheButton() {
        invoke();
        WebView before = webView();
        View button = host.get().findViewById(R.id.escs_button);
        assertEquals(0, button.getTranslationX(), 0);

        // The landscape qualifier changes the configuration that the next configuration change
        // delivers.
        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange();
        // The web view is replaced asynchronously, so the test waits until the id resolves to a
        // new instance, then idles once more so the button is repositioned.
        await(() -> webView() != before);
        idle();

        assertTrue(shadowOf(before).wasDestroyCalled());
        // The new web view loads the player page again.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith(playerBaseUrl()));
        View root = host.get().findViewById(R.id.escs_root_button);
        // The button sits 73 pixels left of the root's centre: with a root 800 wide, 800 / 2 − 73
        // = 327. The 0.5 tolerance absorbs the integer division.
        assertEquals(root.getWidth() / 2 - 73, button.getTranslationX(), 0.5);
    }

    @Test
    public void permissionAndActivityResultsReachTheWebView() {
        invoke();
        // The page asks for the camera; the plug-in asks the activity (request code 100).
        boolean[] granted = {false};
        PermissionRequest request = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(playerBaseUrl()); }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = true; }
            @Override public void deny() {}
        };
        // A camera request from the page makes the plug-in request permissions from the activity
        // under code 100.
        shadowOf(webView()).getWebChromeClient().onPermissionRequest(request);
        idle();
        assertEquals(100, shadowOf(host.get()).getLastRequestedPermission().requestCode);

        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // The permissions are granted in the application's state as well as in the forwarded
        // results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        EscsAndroidUnityPlugin.onRequestPermissionsResult(100, permissions, results);
        // Checked straight after the call with no idle, so the grant happens synchronously inside
        // onRequestPermissionsResult.
        assertTrue(granted[0]);

        // The page opens a file chooser; the picked file comes back with request code 111.
        List<Uri[]> picked = new ArrayList<>();
        // A null parameters object is passed, so the file chooser is opened without WebView's
        // chooser parameters.
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), picked::add, null);
        Uri image = Uri.parse("content://media/external/images/7");
        EscsAndroidUnityPlugin.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(image));
        // The file's Uri reaches the chooser's callback synchronously, as the only element of the
        // array.
        assertEquals(image, picked.get(0)[0]);
    }

    @Test
    public void destroyingTheLaunchActivityTearsThePlugInDown() {
        invoke();
        host.pause().stop().destroy();

        assertNull(content().findViewById(R.id.escs_webview));
        assertNull(content().findViewById(R.id.escs_button));
        assertFalse(EscsService.INSTANCE.getStatus().getInitialized());
        // Teardown also clears the provider's destroy hook.
        assertNull(InitProvider.getOnActivityDestroyed());

        // The game comes back in the same process with a new launch activity.
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Cleared so that get(0) is the second invoke's result.
        invokeResults.clear();
        invoke();
        assertEquals("SUCCESS game-1 tournament-active", invokeResults.get(0));
    }
}
