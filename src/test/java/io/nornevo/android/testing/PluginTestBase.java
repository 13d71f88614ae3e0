/*
 * Plays the host's side for every plug-in test. Before each test it starts the tournament server,
 * registers a VP8 encoder with the shadow codec list, creates the init provider and builds the
 * launch activity; after each test it stops the server. Subclasses then call invoke or
 * invokeLoggedIn, drive the web app through its JS bridge, and use await to wait for work done off
 * the main thread. Because the class runs under FreshProcessRunner, the static state these steps
 * touch starts unset in every test.
 */
package io.nornevo.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayerActivity;

import escs.webview.support.WebAppJsBridge;
import io.nornevo.android.R;
import io.nornevo.android.unity.EscsAndroidUnityPlugin;
import io.nornevo.stubserver.TournamentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as the Unity game and Android play it: the tournament server stand-in is
 * started, Android creates the plug-in's InitProvider and the launcher activity, and the game's
 * scripts call the plug-in's statics. The web app's part is played through its JS bridge.
 */
@RunWith(FreshProcessRunner.class)
public abstract class PluginTestBase {
    public static final String GAME_KEY = "pk-taekwondo";

    protected TournamentServer server;
    protected ActivityController<UnityPlayerActivity> host;
    /**
     * Filled by invoke's handler. A test that invokes twice clears it, so index 0 holds the latest
     * result.
     */
    protected final List<String> invokeResults = new ArrayList<>();

    @Before
    public void startHost() {
        server = TournamentServer.start();
        // The device's VP8 encoder, which the web view asks for the capture size.
        MediaFormat vp8 = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP8, 1920, 1080);
        // The encoder is registered before the activity is built, so the web view finds it when it
        // asks for the capture size.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("vp8.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(vp8).setIsEncoder(true).setColorFormats(new int[] {0x7f420888}).build())
                .build());
        // Android creates the manifest's providers when the app process starts; Robolectric
        // creates them on first use.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("se.lordavo.taekwondogameglobaltournament.escsinitprovider").close();
        // setup runs the activity through create, start and resume after the provider exists, so
        // the provider is in place when the launch activity is created.
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String playerBaseUrl() {
        return server.baseUrl() + "player";
    }

    /**
     * The game's first call: invoke, then wait for the result string. The server answers once the
     * views are attached, as a real network is slower than that.
     */
    protected void invoke() {
        // Holding the server until invoke has returned means the answers arrive only after the
        // views are attached.
        server.hold();
        EscsAndroidUnityPlugin.invoke(server.baseUrl(), GAME_KEY, playerBaseUrl(),
                (result, gameId, tournamentId) -> invokeResults.add(result + " " + gameId + " " + tournamentId));
        server.release();
        await(() -> !invokeResults.isEmpty());
    }

    /** invoke(), then the web app logs in and reports that it can receive events. */
    protected void invokeLoggedIn() {
        invoke();
        // The page reports the tokens the server issued, which counts as a login.
        page().postMessage("{\"jwt\":\"" + server.jwt() + "\",\"refresh\":\"" + server.refresh() + "\"}");
        // Readiness is reported last, and idle then delivers both bridge calls before the test
        // goes on.
        page().setWebAppStatus("{\"readyToReceiveEvents\":true}");
        idle();
    }

    protected WebView webView() {
        return host.get().findViewById(R.id.escs_webview);
    }

    /** The web app's side of the JS bridge, as the page calls it. */
    protected WebAppJsBridge page() {
        // The page's calls into the plug-in are made through the object registered under the name
        // EscsWebView.
        return (WebAppJsBridge) shadowOf(webView()).getJavascriptInterface("EscsWebView");
    }

    public static void idle() {
        // Runs every task due on the main looper, including posts from network threads that have
        // already arrived.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network work runs on other threads. */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 seconds from the first pass.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is run before each check, because results reach handlers through posts to
            // the main thread.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked once more after the last idle before this fails the test
            // with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep lets the network threads make progress between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
