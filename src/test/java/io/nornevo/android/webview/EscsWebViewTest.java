/*
 * Checks the player modal built around the web view and the page messages it handles. The page's
 * side is played by posting JSON through page(), and results are read from the web view's last
 * loaded URL or evaluated script. Service events are counted by adding a recording function under
 * an event name in EscsService's observer map. run() advances the main looper by a given number of
 * milliseconds so that slide and resize animations finish; WebViewClientsTest imports it too.
 */
package io.nornevo.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import io.nornevo.android.R;
import io.nornevo.android.service.EscsService;
import io.nornevo.android.testing.PluginTestBase;
import io.nornevo.android.unity.EscsAndroidUnityPlugin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The modal and the page's messages; the page's part is played through its JS bridge. */
public class EscsWebViewTest extends PluginTestBase {
    /**
     * The page's token message, filled with the server's jwt and refresh token.
     */
    private static final String TOKENS_FMT = "{\"jwt\":\"%s\",\"refresh\":\"%s\"}";

    private View view(int id) {
        return host.get().findViewById(id);
    }

    /**
     * The modal is the web view's grandparent, whose visibility the open and close checks read.
     */
    private View modal() {
        return (View) webView().getParent().getParent();
    }

    private String lastUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /**
     * The URL the player page is loaded with at start. The session id is read from the service's
     * state map, so it matches whatever session the service holds.
     */
    private String playerUrl() {
        return playerBaseUrl() + "/?gameid=game-1&origin=*&darkmode=false&userSessionId="
                + EscsService.INSTANCE.getState().get("userSessionId");
    }

    /**
     * Package-visible and static so WebViewClientsTest can import it.
     */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Records each time the service sends the event. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Map<String, Object>> events(String name) {
        // The returned list fills as the service sends the event, so callers take it before acting
        // and read its size afterwards.
        List<Map<String, Object>> got = new ArrayList<>();
        Function1<Map<String, Object>, Unit> observer = m -> {
            got.add(m);
            return Unit.INSTANCE;
        };
        ((List) ((Map) EscsService.INSTANCE.getEventObservers()).computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()))
                .add(observer);
        return got;
    }

    @Test
    public void openEscsViewShowsThePlayerPageLoadedAtStart() {
        invoke();
        assertEquals(playerUrl(), lastUrl());
        // The observer is added after invoke, so only the open below is counted.
        List<Map<String, Object>> opened = events("modalOpened");

        EscsAndroidUnityPlugin.openEscsView();
        idle();
        assertEquals(View.VISIBLE, modal().getVisibility());
        assertEquals(1, opened.size());
        // Opening the modal switches the host window's soft input mode to pan.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, host.get().getWindow().getAttributes().softInputMode);
    }

    @Test
    public void urlEndsWithSourceElseTrackingParamsElseAutofillAndTellsDarkMode() {
        invoke();
        // A mutable copy, since trackingParams is added to it further down.
        Map<String, Object> params = new HashMap<>(Map.of("game", EscsService.INSTANCE.getGame(), "userSessionId", "s1",
                "autofill", true, "autofillUsername", "a b", "autofillEmail", "a@b.c"));
        EscsWebView escs = page().getEscsWebView();
        String base = playerBaseUrl() + "/?gameid=game-1&origin=*&darkmode=false&userSessionId=s1";
        // With neither a source nor tracking params, the autofill fields are appended
        // form-encoded: the space in a b becomes + and @ becomes %40.
        assertEquals(base + "&autofill=true&username=a+b&email=a%40b.c", escs.buildUrl(EscsService.INSTANCE.getConfig(), params, ""));
        params.put("trackingParams", Map.of("utm", "x"));
        // Tracking params replace the autofill fields and go out as one encoded JSON value under
        // track_param; a null source acts like an empty one.
        assertEquals(base + "&track_param=%7B%22utm%22%3A%22x%22%7D", escs.buildUrl(EscsService.INSTANCE.getConfig(), params, null));
        // A non-empty source overrides both, leaving only source=push at the end.
        assertEquals(base + "&source=push", escs.buildUrl(EscsService.INSTANCE.getConfig(), params, "push"));

        // Night mode on the device makes the same call report darkmode=true.
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(escs.buildUrl(EscsService.INSTANCE.getConfig(), params, "").contains("&darkmode=true&"));
    }

    @Test
    public void announcementArrivingWhileOpenIsShownAfterClose() {
        invoke();
        EscsAndroidUnityPlugin.openEscsView();
        idle();
        // Asked for while the modal is open, the announcement does not replace the player page. It
        // loads only after the close button is clicked.
        EscsAndroidUnityPlugin.maybeShowAnnouncements();
        idle();
        assertEquals(playerUrl(), lastUrl());

        view(R.id.escs_webView_closeButton).performClick();
        await(() -> "https://escs.example/announcements/welcome".equals(lastUrl()));
    }

    @Test
    public void escsplayerNotificationLinkIsPostedToThePage() {
        invoke();
        page().postMessage("{\"onNotification\":{\"type\":\"info\",\"message\":\"Round ready\","
                + "\"metadata\":{\"action\":{\"url\":\"escsplayer:round/1\"}}}}");
        run(1000); // the panel shows it
        ViewGroup panel = host.get().findViewById(R.id.escs_notifications);
        // Clicks every visible child of the panel, since the view holding this notification has no
        // id to find it by.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i).getVisibility() == View.VISIBLE) panel.getChildAt(i).performClick();
        }

        // A link with the escsplayer scheme is posted into the page, targeted at the server's base
        // URL without its trailing slash. The player page itself is not navigated away.
        assertEquals("window.postMessage('{\"escsPlayerMessage\":\"escsplayer:round/1\"}', '"
                + server.baseUrl().replaceAll("/$", "") + "');", shadowOf(webView()).getLastEvaluatedJavascript());
        assertEquals(playerUrl(), lastUrl());
    }

    @Test
    public void closeButtonSlidesOutAndRestoresTheSoftInputMode() {
        invoke();
        host.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // the game's own
        EscsAndroidUnityPlugin.openEscsView();
        idle();
        List<Map<String, Object>> dismissed = events("modalDismissed");

        view(R.id.escs_webView_closeButton).performClick();
        // 600 ms covers the slide-out before the visibility is read.
        run(600);
        assertEquals(View.INVISIBLE, modal().getVisibility());
        assertEquals(1, dismissed.size());
        // Closing brings back the soft input mode the game had set before opening.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, host.get().getWindow().getAttributes().softInputMode);
    }

    @Test
    public void reloadButtonsAndStateChangesReloadThePlayerPage() {
        invoke();
        List<Map<String, Object>> reloads = events("webAppReload");
        // Each button is clicked after the page has navigated elsewhere. Both must load the player
        // URL again and send one webAppReload each, two in all.
        for (int button : new int[] {R.id.escs_webView_reloadButton, R.id.escs_webView_reloadErrorButton}) {
            webView().loadUrl("https://elsewhere.example/"); // the page navigated away
            view(button).performClick();
            idle();
            assertEquals(playerUrl(), lastUrl());
        }
        assertEquals(2, reloads.size());

        // a state change leaving the URL as it was reloads only when the flipper flipped
        page().postMessage(String.format(TOKENS_FMT, server.jwt(), server.refresh()));
        idle();
        assertEquals(2, reloads.size());
        // With true under reloadFlipper, the state change that clearSession causes reloads once,
        // bringing the count to 3.
        EscsService.INSTANCE.getState().put("reloadFlipper", true);
        page().postMessage("{\"clearSession\":true}");
        idle();
        assertEquals(3, reloads.size());
    }

    @Test
    public void tokensFromThePageAreStoredAndClearSessionDropsThem() {
        invoke();
        page().postMessage(String.format(TOKENS_FMT, server.jwt(), server.refresh()));
        idle();
        assertTrue(EscsService.INSTANCE.isLoggedIn());
        // The refresh token is stored under a key containing the game key, so each game keeps its
        // own.
        assertEquals(server.refresh(), host.get().getSharedPreferences("escs_shared_prefs", 0)
                .getString("ESCS.plugin.storage." + GAME_KEY + ".refresh", ""));

        page().postMessage("{\"clearSession\":true}");
        idle();
        assertFalse(EscsService.INSTANCE.isLoggedIn());
    }

    @Test
    public void joinRequestReachesTheGameAndItsAnswerThePage() {
        invoke();
        // The registered callback answers true at once. The answer reaches the page as a
        // javascript: URL that posts playerAllowedToJoinTournament.
        EscsService.INSTANCE.registerPlayerRequestJoinTournamentCallback(answer -> answer.invoke(true));
        page().postMessage("{\"onPlayerJoinTournament\":true}");
        idle();
        assertEquals("javascript:(function f() { window.postMessage('{\"playerAllowedToJoinTournament\":true}'); } )()", lastUrl());
    }

    @Test
    public void showPlayerAndHidePlayerOpenAndCloseTheModalAlsoWhenMinimised() {
        invoke();
        List<Map<String, Object>> dismissed = events("modalDismissed");
        // showPlayer and hidePlayer set modalOpen on and off.
        page().postMessage("{\"showPlayer\":true}");
        idle();
        assertTrue(page().getEscsWebView().getModalOpen());
        page().postMessage("{\"hidePlayer\":true}");
        idle();
        assertFalse(page().getEscsWebView().getModalOpen());

        // The second round minimises the player before hiding it. Two dismissals follow, one per
        // hide, and the player comes back at its parent's full measured width.
        page().postMessage("{\"showPlayer\":true}");
        page().postMessage("{\"resizePlayer\":{\"minimized\":true}}");
        run(600);
        page().postMessage("{\"hidePlayer\":true,\"resizePlayer\":{\"minimized\":true}}");
        await(() -> dismissed.size() == 2);
        assertEquals(((View) webView().getParent()).getMeasuredWidth(), webView().getLayoutParams().width);
    }

    @Test
    public void moveWebViewMovesThePlayer() {
        invoke();
        // The x and y values become the web view's translation once the 600 ms run ends.
        page().postMessage("{\"moveWebView\":{\"x\":40,\"y\":60}}");
        run(600);
        assertEquals(40f, webView().getTranslationX(), 0.01);
        assertEquals(60f, webView().getTranslationY(), 0.01);
    }

    @Test
    public void resizePlayerMinimisesToTheGripAndRestores() {
        invoke();
        // Minimising sets the layout size to the given width and height and shows the grip.
        // Restoring brings back the parent's measured width and hides the grip.
        page().postMessage("{\"resizePlayer\":{\"minimized\":true,\"minimizedWidth\":100,\"minimizedHeight\":60}}");
        run(600);
        assertEquals(100, webView().getLayoutParams().width);
        assertEquals(60, webView().getLayoutParams().height);
        assertEquals(View.VISIBLE, view(R.id.escs_webView_grip_horizontal).getVisibility());

        page().postMessage("{\"resizePlayer\":{\"minimized\":false}}");
        run(600);
        assertEquals(((View) webView().getParent()).getMeasuredWidth(), webView().getLayoutParams().width);
        assertEquals(View.INVISIBLE, view(R.id.escs_webView_grip_horizontal).getVisibility());
    }

    @Test
    public void rotationLeavesOneSetOfEventHandlers() {
        invoke();
        // Events the web view observes; the count of observers for each must be the same before
        // and after a configuration change.
        String[] names = {"onPlayerJoinTournamentResult", "refreshWebView", "showModal", "stateChanged", "onRequestPermissionsResult",
                "onActivityResult", "onUserProfilePermissionsResult", "sendPlayerMessage", "sendWebViewEvent"};
        Map<String, Integer> before = new HashMap<>();
        for (String n : names) before.put(n, EscsService.INSTANCE.getEventObservers().get(n).size());
        // The application's lifecycle callback list is private, so it is read by reflection.
        List<?> lifecycleListeners = ReflectionHelpers.getField(host.get().getApplication(), "mActivityLifecycleCallbacks");
        int listeners = lifecycleListeners.size();

        Configuration config = new Configuration(host.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Equal counts after the change show that neither the event handlers nor the lifecycle
        // listeners are registered twice.
        EscsAndroidUnityPlugin.onDeviceConfigurationChanged(config);
        idle();
        for (String n : names) assertEquals(n, before.get(n), (Integer) EscsService.INSTANCE.getEventObservers().get(n).size());
        assertEquals(listeners, lifecycleListeners.size());
    }
}
