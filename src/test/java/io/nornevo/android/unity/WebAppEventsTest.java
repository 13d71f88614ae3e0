/*
 * Posts the web app's messages through page() and checks what the game's registered callbacks
 * receive. It then makes the game's answering calls and reads what reaches the page, from the web
 * view's last evaluated script or last loaded URL. Each test starts the plug-in, logged in where
 * the message needs a player, and registers its callbacks. It then posts JSON and waits until the
 * received list or the server's queue changes. The order and count checks read that one list.
 */
package io.nornevo.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.nornevo.android.testing.PluginTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The web app's messages reach the game's callbacks, and the game's answers reach the page. */
public class WebAppEventsTest extends PluginTestBase {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> received = new ArrayList<>();

    /**
     * Builds one participant's JSON; the in-game id is the id prefixed with g-, so p1 yields g-p1.
     */
    private static String participant(String id) {
        return "{\"playerId\":\"" + id + "\",\"ingamePlayerId\":\"g-" + id
                + "\",\"username\":\"u\",\"firstName\":\"f\",\"lastName\":\"l\"}";
    }

    /**
     * Null until some script has been evaluated, which the deep-link test uses to show that
     * nothing was sent yet.
     */
    private String lastScript() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    @Test
    public void setStartGivesTheGameItsTeams() {
        invokeLoggedIn();
        EscsAndroidUnityPlugin.registerSetStartCallback(received::add);
        String set = "\"setId\":\"set-1\",\"matchId\":\"match-1\",\"roundId\":\"round-9\","
                + "\"tournamentId\":\"tournament-active\",\"setEndTimeUnix\":1700000000";
        // participants is a list of lists. The expected JSON shows each inner list becoming a team
        // object with a members array, so groups of 2 and 1 players become two teams.
        page().postMessage("{\"onGameSetStart\":{" + set + ",\"participants\":[["
                + participant("p1") + "," + participant("p2") + "],[" + participant("p3") + "]]}}");
        await(() -> !received.isEmpty());

        // Comparing parsed trees rather than strings makes the check ignore key order and
        // whitespace in the callback's JSON.
        assertEquals(JsonParser.parseString("{" + set + ",\"teams\":[{\"members\":[" + participant("p1") + ","
                + participant("p2") + "]},{\"members\":[" + participant("p3") + "]}]}"),
                JsonParser.parseString(received.get(0)));
    }

    @Test
    public void setEndAndMatchEventsGiveTheIds() {
        invoke();
        EscsAndroidUnityPlugin.registerMatchStartCallback(matchId -> received.add("match start " + matchId));
        EscsAndroidUnityPlugin.registerSetEndCallback((setId, matchId) -> received.add("set end " + setId + " " + matchId));
        EscsAndroidUnityPlugin.registerMatchEndCallback(matchId -> received.add("match end " + matchId));
        page().postMessage("{\"onMatchStart\":{\"matchId\":\"match-1\"}}");
        page().postMessage("{\"onGameSetEnd\":{\"setId\":\"set-1\",\"matchId\":\"match-1\"}}");
        // The match-end message nests its id under body next to a success flag, unlike the two
        // flat messages before it; the callback still gets only the id.
        page().postMessage("{\"onMatchEnd\":{\"success\":true,\"body\":{\"matchId\":\"match-1\"}}}");
        await(() -> received.size() == 3);

        // The order in the list shows that the callbacks fire in the order the messages were
        // posted.
        assertEquals(Arrays.asList("match start match-1", "set end set-1 match-1", "match end match-1"), received);
    }

    @Test
    public void findNextMatchQueuesTheRegisteredInGamePlayer() {
        invokeLoggedIn();
        // The first argument lands in the queue entry's ingamePlayerId and the second in
        // ingameMetadata, as the assertions below check.
        EscsAndroidUnityPlugin.registerInGamePlayerId("steam", "76561198000000042");
        page().postMessage("{\"findNextMatch\":\"tournament-active\"}");
        // The message carries only the tournament id. The queue entry also holds the logged-in
        // player's id and the registered in-game values.
        await(() -> !server.queue().isEmpty());

        JsonObject entry = server.queue().get(0);
        assertEquals("player-1", entry.get("playerId").getAsString());
        assertEquals("tournament-active", entry.get("tournamentId").getAsString());
        assertEquals("steam", entry.get("ingamePlayerId").getAsString());
        assertEquals("76561198000000042", entry.get("ingameMetadata").getAsString());
    }

    @Test
    public void deepLinkWaitsForTheWebAppAndIsSentOnce() {
        invoke();
        EscsAndroidUnityPlugin.followDeepLink("tournaments%2Ftournament-active");
        idle();
        // Until the web app reports it is ready, the link is held and no script is evaluated.
        assertNull(lastScript());

        page().setWebAppStatus("{\"readyToReceiveEvents\":true}");
        idle();
        // The link reaches the page URL-decoded, as a routeTo event whose path carries the
        // escsplayer scheme: tournaments%2F becomes tournaments/.
        assertTrue(lastScript(), lastScript().contains(
                "{\"eventName\":\"routeTo\",\"eventParams\":{\"path\":\"escsplayer://tournaments/tournament-active\"}}"));

        // A marker script is evaluated, then readiness is turned off and on again. The last script
        // stays the marker, so the held link is sent only once.
        webView().evaluateJavascript("marker", null);
        page().setWebAppStatus("{\"readyToReceiveEvents\":false}");
        page().setWebAppStatus("{\"readyToReceiveEvents\":true}");
        idle();
        assertEquals("marker", lastScript());
    }

    @Test
    public void deepLinkWithQuotesReachesThePageAsTheSameJson() {
        invoke();
        page().setWebAppStatus("{\"readyToReceiveEvents\":true}");
        // The encoded path decodes to search?q="black belt", whose double quotes have to survive
        // inside a single-quoted script literal.
        EscsAndroidUnityPlugin.followDeepLink("search%3Fq%3D%22black%20belt%22");
        idle();
        // The page's script reads the single-quoted literal, then parses the JSON it holds.
        String literal = lastScript().replaceFirst("^window\\.postMessage\\('(.*)', '[^']*'\\);$", "$1");
        // Removing each backslash escape undoes the literal's escaping and leaves the JSON that
        // the page would parse.
        JsonObject sent = JsonParser.parseString(literal.replaceAll("\\\\(.)", "$1")).getAsJsonObject();
        assertEquals("escsplayer://search?q=\"black belt\"", sent.getAsJsonObject("eventParams").get("path").getAsString());
    }

    @Test
    public void profilePermissionsRequestIsAnsweredToThePage() {
        invokeLoggedIn();
        EscsAndroidUnityPlugin.setGameUserProfilePermissionsCallback(received::add);
        page().postMessage("{\"requestGameUserProfilePermissions\":{\"options\":[\"email\",\"username\"]}}");
        await(() -> !received.isEmpty());
        // The callback gets the options object unwrapped from its message key, exactly as posted.
        assertEquals("{\"options\":[\"email\",\"username\"]}", received.get(0));

        // The first argument comes back as accessToken, and the options JSON is merged into the
        // success message loaded into the page.
        EscsAndroidUnityPlugin.respondGameUserProfilePermissions("request-1", "{\"options\":[\"email\"]}");
        idle();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains(
                "{\"gameUserProfilePermissionsSuccess\":true,\"accessToken\":\"request-1\",\"options\":[\"email\"]}"));

        // Text that is not JSON, and an empty string further down, both give an empty options list
        // instead of failing.
        EscsAndroidUnityPlugin.respondGameUserProfilePermissions("request-2", "not json");
        idle();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("\"accessToken\":\"request-2\",\"options\":[]"));

        EscsAndroidUnityPlugin.respondGameUserProfilePermissions("request-3", "");
        idle();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("\"accessToken\":\"request-3\",\"options\":[]"));
    }

    @Test
    public void readyCallbackFiresOnceWhenTheWebAppIsReady() {
        invoke();
        EscsAndroidUnityPlugin.registerEscsReadyCallback(received::add);
        idle();
        assertTrue(received.isEmpty());

        // Turning readiness off and on after the first ready must not fire the callback again;
        // exactly one success payload is recorded.
        page().setWebAppStatus("{\"readyToReceiveEvents\":true}");
        idle();
        page().setWebAppStatus("{\"readyToReceiveEvents\":false}");
        page().setWebAppStatus("{\"readyToReceiveEvents\":true}");
        idle();
        assertEquals(Arrays.asList("{\"success\":true}"), received);
    }
}
