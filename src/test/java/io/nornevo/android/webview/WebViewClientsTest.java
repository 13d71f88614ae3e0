/*
 * Drives the web view's WebViewClient and WebChromeClient directly, with hand-built requests,
 * errors, renderer-gone details and permission requests. It then reads view visibilities, started
 * intents, requested permissions and loaded URLs. The anonymous types return only the values the
 * clients ask for. Timed layout work goes through EscsWebViewTest.run, and keyboard resizing is
 * driven by dispatching global layout twice.
 */
package io.nornevo.android.webview;

import static io.nornevo.android.webview.EscsWebViewTest.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.nornevo.android.R;
import io.nornevo.android.testing.PluginTestBase;
import io.nornevo.android.unity.EscsAndroidUnityPlugin;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewClientsTest extends PluginTestBase {
    /**
     * The permissions passed back with the result below, microphone first and camera second,
     * matching the order of the grant codes.
     */
    private static final String[] MEDIA = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    private View view(int id) {
        return host.get().findViewById(id);
    }

    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    /**
     * A main-frame GET with no headers; only the URL varies.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private void error(String url, int code) {
        client().onReceivedError(webView(), request(url), new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "failed"; }
        });
    }

    /**
     * crashed picks between a renderer that crashed and one that went away without a crash.
     */
    private void renderGone(boolean crashed) {
        client().onRenderProcessGone(webView(), new RenderProcessGoneDetail() {
            public boolean didCrash() { return crashed; }
            public int rendererPriorityAtExit() { return 0; }
        });
    }

    /** The page's media request; answers holds "granted" or "denied" once answered. */
    private void media(String origin, List<String> answers) {
        shadowOf(webView()).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            // Asks for audio and video capture in one request.
            public String[] getResources() { return new String[] {RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("granted"); }
            public void deny() { answers.add("denied"); }
        });
        idle();
    }

    @Test
    public void playerHostErrorShowsTheErrorViewAndPageLoadsShowProgress() {
        invoke();
        View errorView = view(R.id.escs_webview_error);
        View progress = view(R.id.escs_progressWebView);
        // None of these three shows the error view: -1 on another host, -6 on the player's own
        // URL, and -2 on another host.
        error("https://readyplayer.me/avatar", -1);
        error(playerBaseUrl(), -6);
        error("https://other.example/", -2);
        assertEquals(View.GONE, errorView.getVisibility());

        // A page start shows the progress view. A -2 error for a resource under the player's base
        // URL then shows the error view when the page finishes, and hides the web view.
        client().onPageStarted(webView(), playerBaseUrl(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        error(playerBaseUrl() + "/app.js", -2);
        client().onPageFinished(webView(), playerBaseUrl());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, webView().getVisibility());
    }

    @Test
    public void errorWhilePausedReloadsOnResume() {
        invoke();
        // While the host is paused, the error keeps the error view hidden. The page is reloaded on
        // resume with source=network_background.
        host.pause();
        error(playerBaseUrl(), -2);
        assertEquals(View.GONE, view(R.id.escs_webview_error).getVisibility());

        host.resume();
        idle();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("&source=network_background"));
    }

    @Test
    public void goneRendererIsReportedOrReloaded() {
        invoke();
        WebView dead = webView();
        // A crash shows an alert, destroys the web view and puts a new one in its place. A
        // renderer gone without a crash reloads the new one with source=webviewprocessgone.
        renderGone(true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(dead).wasDestroyCalled());
        assertNotSame(dead, webView());

        renderGone(false);
        idle();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("&source=webviewprocessgone"));
    }

    @Test
    public void mediaRequestsAreDeniedForOtherOriginsOrARefusal() {
        invoke();
        List<String> answers = new ArrayList<>();
        // A request from another origin is denied at once, without asking the user for any
        // permission.
        media("https://other.example", answers);
        assertEquals(List.of("denied"), answers);
        assertNull(shadowOf(host.get()).getLastRequestedPermission());

        media(server.baseUrl(), answers);
        // With 0 for the microphone and -1 for the camera, one refusal is enough to deny the
        // page's request.
        EscsAndroidUnityPlugin.onRequestPermissionsResult(100, MEDIA, new int[] {0, -1});
        assertEquals(List.of("denied", "denied"), answers);
    }

    @Test
    public void withOnlyTheMicrophoneGrantedTheCameraIsAskedFor() {
        invoke();
        // With the microphone already granted, only the camera is requested. The page's request
        // stays unanswered until the result arrives.
        shadowOf(host.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<String> answers = new ArrayList<>();
        media(server.baseUrl(), answers);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(host.get()).getLastRequestedPermission().requestedPermissions);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void fileChooserStartsTheImagePickerWithCode111() {
        invoke();
        assertTrue(shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), uris -> { }, null));
        ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        // The started intent wraps a get-content intent limited to images.
        Intent chosen = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, chosen.getAction());
        assertEquals("image/*", chosen.getType());

        // The user backs out of the picker: the page is told no file was chosen.
        List<Uri[]> picked = new ArrayList<>();
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), picked::add, null);
        EscsAndroidUnityPlugin.onActivityResult(111, Activity.RESULT_CANCELED, null);
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
    }

    @Test
    public void externalLinksOpenOutsideAsHttps() {
        invoke();
        // Ordinary links stay in the web view. The escs-external-https scheme is rewritten to
        // https and opened outside with ACTION_VIEW.
        assertFalse(client().shouldOverrideUrlLoading(webView(), request("https://escs.example/in")));
        assertTrue(client().shouldOverrideUrlLoading(webView(), request("escs-external-https://shop.example/a")));
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/a", opened.getDataString());
    }

    @Test
    public void gripDragsTheMinimisedPlayerWithinItsParent() {
        invoke();
        page().postMessage("{\"resizePlayer\":{\"minimized\":true,\"minimizedWidth\":100,\"minimizedHeight\":60}}");
        run(600);
        View grip = view(R.id.escs_webView_grip_horizontal);
        // The finger goes down at (5,5) and moves to (105,155). The grip moves 100 in x, to 100,
        // and the player follows 35 px to its right.
        grip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        grip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 105, 155, 0));
        assertEquals(100, grip.getX(), 0.01);
        assertEquals(100 + 35, webView().getX(), 0.01); // the grip's offset from the player

        // A move far past the parent's right edge is ignored, so the grip stays at 100.
        grip.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 5005, 155, 0));
        assertEquals(100, grip.getX(), 0.01);
        // Back inside the bounds, the grip follows the finger again.
        grip.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 55, 5, 0));
        // The move to 55 shifts the grip from 100 by 55 − 5 = 50, measured from the down point, so
        // it ends at 150.
        assertEquals(150, grip.getX(), 0.01);
    }

    @Test
    public void webViewShrinksAboveTheKeyboardAndComesBack() {
        invoke();
        View root = view(android.R.id.content);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(270); // the keyboard covers the bottom 200 px of the window
        layout(root);
        int[] at = new int[2];
        webView().getLocationOnScreen(at);
        // The web view's height is cut so that it ends at the display's bottom: 270 minus its top
        // on screen.
        assertEquals(270 - at[1], webView().getLayoutParams().height);

        // Making the display taller again puts the height back to MATCH_PARENT.
        display.setHeight(470);
        layout(root);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView().getLayoutParams().height);
    }

    /** A layout pass and the one the resize itself causes (which the listener skips). */
    private static void layout(View root) {
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }
}
