/*
 * Tests the service's jobs behind the plug-in's static calls and the web app's bridge messages,
 * against the tournament server started by the base class. The Page shadow stands in for WebView
 * and appends every URL loaded and every script run to a shared list, and tests count entries in
 * that list to see what the page was told. Each helper wraps an asynchronous plug-in call:
 * result() hands the call a handler that collects into a list, then runs the main looper until the
 * first value arrives. Tests first call invoke or invokeLoggedIn, then steer each case through
 * server state such as held responses, tournament status or expired tokens.
 */
package io.nornevo.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import io.nornevo.android.testing.PluginTestBase;
import io.nornevo.android.unity.EscsAndroidUnityPlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The service's jobs behind the plug-in's calls and the web app's messages, against the server stand-in. */
@Config(shadows = EscsServiceTest.Page.class)
public class EscsServiceTest extends PluginTestBase {
    /**
     * Q and P are the qualification and params payloads for setPlayerMeta, one key-value pair
     * each.
     */
    private static final String Q = "{\"playerParams\":[{\"key\":\"rank\",\"value\":\"gold\"}]}";
    private static final String P = "{\"playerParams\":[{\"key\":\"level\",\"value\":\"7\"}]}";

    /** What the page receives: each URL the web view loads and each script it runs. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static, so tests can read what the shadow recorded without holding the shadow. Because
         * each test runs in its own sandbox, the list starts empty in every test.
         */
        static final List<String> received = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The entry is recorded before delegating, so the shadow's own tracking, such as the
            // last loaded URL, still works.
            received.add(url);
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            received.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    public void unknownGameKeyIsNotInitialized() {
        // invokeWith joins result, game id and tournament id with spaces, so the two trailing
        // spaces mean both ids came back empty for an unknown key.
        assertEquals("NOT_INITIALIZED  ", invokeWith(server.baseUrl(), "pk-unknown"));
        assertFalse(EscsService.INSTANCE.getStatus().getInitialized());
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        int port;
        // Binding port 0 gets a free loopback port. Closing the socket at once leaves that port
        // with no listener, so the plug-in's connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertEquals("NETWORK_ERROR  ", invokeWith("http://127.0.0.1:" + port + "/", GAME_KEY));
    }

    @Test
    public void endingClearsTheRoundReloadsTournamentsAndRefreshesThePage() {
        invokeLoggedIn();
        // A round has to be started first so that endGame has something to end.
        result(out -> EscsAndroidUnityPlugin.startGame((id, t, s, p) -> out.accept(id)));
        // Counted after the start, so the assertion below sees exactly one more tournament load,
        // caused by ending the round.
        int tournamentLoads = count(server.requests(), "POST /v2/tournament/get");
        end("{\"kills\":5}");
        assertEquals(tournamentLoads + 1, count(server.requests(), "POST /v2/tournament/get"));
        assertEquals(1, count(Page.received, "{\"refreshContent\":true,\"reason\":{\"endGame\":\"success\"}}"));
        // The round is over: nothing more is sent for it.
        assertEquals(" ", progress("{\"kills\":6}"));
        assertTrue(server.progress().isEmpty());
    }

    @Test
    public void failedResultsWarnThePlayer() {
        invokeLoggedIn();
        // The web app starts a set in a round this server does not know.
        page().postMessage("{\"onGameSetStart\":{\"setId\":\"set-1\",\"matchId\":\"match-1\",\"roundId\":\"round-gone\","
                + "\"tournamentId\":\"tournament-active\",\"participants\":[]}}");
        idle();
        assertEquals(" ", progress("{\"kills\":1}"));
        assertEquals(1, count(Page.received, "{\"escsPlayerMessage\":{\"errorSendingResultsRound\":\"round-gone\"}}"));
        // shows walks the whole content tree, because the warning is a view added there and not a
        // toast.
        assertTrue(shows(host.get().findViewById(android.R.id.content), "Unstable connection or error sending your results"));
    }

    @Test
    public void resultsSavedAfterTheNextRoundFailedToStartWarnNobody() {
        invokeLoggedIn();
        result(out -> EscsAndroidUnityPlugin.startGame((id, t, s, p) -> out.accept(id)));
        // With responses held, endGame's request and the next startGame's request are both queued
        // before the tournament status changes and before any answer arrives.
        server.hold();
        List<String> ended = new CopyOnWriteArrayList<>();
        EscsAndroidUnityPlugin.endGame("{\"kills\":5}", (id, t, s, p) -> ended.add(s));
        // The game starts its next round at once, but the tournament has just ended.
        EscsAndroidUnityPlugin.startGame((id, t, s, p) -> { });
        // The status is changed while the server is held, so the requests are answered after the
        // tournament has ended.
        server.setTournamentStatus("tournament-active", "finished");
        server.release();
        await(() -> !ended.isEmpty());
        idle();
        assertEquals("finished", ended.get(0));
        // count matches substrings, so zero means no script carrying this warning reached the page
        // at all.
        assertEquals(0, count(Page.received, "errorSendingResultsRound"));
    }

    @Test
    public void loggedOutSendsNoRoundNorMetadataAndGetsNoRewards() {
        invoke();
        List<String> before = server.requests();
        // Four empty fields joined by three spaces: with no login, startGame hands back no round,
        // tournament, status or player.
        assertEquals("   ", result(out -> EscsAndroidUnityPlugin.startGame((id, t, s, p) -> out.accept(id + " " + t + " " + s + " " + p))));
        assertEquals("{\"success\":false}", playerMeta(Q, P));
        // The server refuses the rewards; a request without a bearer is not refreshed.
        assertEquals("{\"count\":0,\"data\":[]}", rewards());
        // The only request after invoke is the rewards GET. No round or metadata request is sent,
        // and no token refresh is attempted.
        assertEquals("GET /players/me/games/game-1/ingame-rewards", String.join(",", server.requests().subList(before.size(), server.requests().size())));
    }

    @Test
    public void roundsGoToTheTournamentTheServerHasActive() {
        invokeLoggedIn();
        server.setTournamentStatus("tournament-active", "finished");
        // With the only active tournament finished, startGame returns four empty fields and no
        // round is created.
        assertEquals("   ", result(out -> EscsAndroidUnityPlugin.startGame((id, t, s, p) -> out.accept(id + " " + t + " " + s + " " + p))));
        assertTrue(server.rounds().isEmpty());

        // Only once the upcoming tournament is made active does a round go to it.
        server.setTournamentStatus("tournament-upcoming", "default_active");
        result(out -> EscsAndroidUnityPlugin.startGame((id, t, s, p) -> out.accept(t)));
        assertEquals("tournament-upcoming", server.rounds().get(0).get("tournamentId").getAsString());
    }

    @Test
    public void playerMetadataFalseOnAMismatchingEchoOrAFailure() {
        invokeLoggedIn();
        // The server keeps one value a key, so its echo differs from what was sent.
        assertEquals("{\"success\":false}", playerMeta(Q, "{\"playerParams\":[{\"key\":\"level\",\"value\":\"7\"},{\"key\":\"level\",\"value\":\"8\"}]}"));
        assertEquals("[{\"key\":\"level\",\"value\":\"8\"}]", server.playerMetadata().get(0).getAsJsonObject("metadata").get("params").toString());

        // Tokens the server no longer knows: the refresh fails too.
        page().postMessage("{\"jwt\":\"jwt-revoked\",\"refresh\":\"refresh-revoked\"}");
        idle();
        assertEquals("{\"success\":false}", playerMeta(Q, P));
    }

    @Test
    public void expiredJwtIsRefreshedRetriedAndStored() {
        invokeLoggedIn();
        // The next request fails on the old JWT. Rewards still arriving shows the plug-in
        // refreshed the token and retried the call.
        server.expireJwt();
        assertTrue(rewards().contains("reward-1"));
        assertNotEquals("jwt-seed", server.jwt());
        // The refreshed pair is written to shared preferences under keys built from the game key.
        assertEquals(server.jwt(), pref("ESCS.plugin.storage." + GAME_KEY + ".jwt"));
        assertEquals(server.refresh(), pref("ESCS.plugin.storage." + GAME_KEY + ".refresh"));
    }

    @Test
    public void announcementsFollowTheirCountAndLoginOncePerSession() {
        invoke();
        EscsAndroidUnityPlugin.maybeShowAnnouncements();
        // Calling twice in one session still shows welcome once, and its stored count becomes 1.
        EscsAndroidUnityPlugin.maybeShowAnnouncements();
        idle();
        assertEquals("[welcome]", announcements());
        assertEquals("1", pref("ESCS.plugin.storage.announcement.showCount.welcome"));

        // A new session with a login adds season, which the logged-out first session did not get.
        newSession("{\"jwt\":\"" + server.jwt() + "\",\"refresh\":\"" + server.refresh() + "\"}");
        assertEquals("[welcome, season]", announcements());

        // A logged-out new session shows welcome again and raises its count to 2.
        newSession(null);
        assertEquals("[welcome, season, welcome]", announcements());
        assertEquals("2", pref("ESCS.plugin.storage.announcement.showCount.welcome"));

        newSession(null);
        // A third session shows nothing new once welcome's count is 2.
        assertEquals("[welcome, season, welcome]", announcements());
    }

    private String invokeWith(String serverUrl, String gameKey) {
        // This records result, game id and tournament id joined by spaces, the same format invoke
        // in the base class uses.
        EscsAndroidUnityPlugin.invoke(serverUrl, gameKey, playerBaseUrl(), (r, g, t) -> invokeResults.add(r + " " + g + " " + t));
        await(() -> !invokeResults.isEmpty());
        return invokeResults.get(0);
    }

    /** Runs a plug-in call and waits for what its handler hands the game. */
    private static String result(Consumer<Consumer<String>> call) {
        List<String> out = new CopyOnWriteArrayList<>();
        // The handler appends to a thread-safe list, because plug-in handlers may run off the main
        // thread.
        call.accept(out::add);
        await(() -> !out.isEmpty());
        return out.get(0);
    }

    private static String progress(String json) {
        // Records id and round id joined by one space, so a lone space means both were empty.
        return result(out -> EscsAndroidUnityPlugin.progressGame(json, (id, roundId) -> out.accept(id + " " + roundId)));
    }

    private static String end(String json) {
        return result(out -> EscsAndroidUnityPlugin.endGame(json, (id, t, s, p) -> out.accept(id + " " + t + " " + s + " " + p)));
    }

    private static String playerMeta(String qualification, String params) {
        return result(out -> EscsAndroidUnityPlugin.setPlayerMeta(qualification, params, out::accept));
    }

    private static String rewards() {
        return result(out -> EscsAndroidUnityPlugin.getIngameRewards(out::accept));
    }

    /** The player closes the view and the web app ends the session, then maybe logs in; the game asks again. */
    private void newSession(String tokens) {
        // Hiding comes before clearing, and tokens, if any, come after the clear, so a login
        // always starts the new session.
        page().postMessage("{\"hidePlayer\":true}");
        page().postMessage("{\"clearSession\":true}");
        if (tokens != null) {
            page().postMessage(tokens);
        }
        // Delivers the bridge messages before the game asks, so the new session is in place.
        idle();
        EscsAndroidUnityPlugin.maybeShowAnnouncements();
        idle();
    }

    private static String announcements() {
        List<String> shown = new CopyOnWriteArrayList<>();
        // Only announcement URLs count, and each is reduced to its last path segment; order
        // follows the page's loads, and repeats are kept.
        Page.received.stream().filter(u -> u.startsWith("https://escs.example/announcements/"))
                .forEach(u -> shown.add(u.substring(u.lastIndexOf('/') + 1)));
        return shown.toString();
    }

    private static String pref(String key) {
        // Reads the plug-in's preference file directly; a missing key gives null.
        return RuntimeEnvironment.getApplication().getSharedPreferences("escs_shared_prefs", Context.MODE_PRIVATE).getString(key, null);
    }

    private static int count(List<String> items, String part) {
        // Matches on contained text rather than equality, so a script counts when it carries the
        // payload among other text.
        return (int) items.stream().filter(i -> i.contains(part)).count();
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares text with spans as plain characters, which equals on a String
        // would not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches child views depth-first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
