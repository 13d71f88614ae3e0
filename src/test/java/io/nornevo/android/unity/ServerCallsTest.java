/*
 * Follows the plug-in's round, reward and player-metadata calls through to the tournament server
 * and back to the game's handlers. Every handler appends one string to received, and each step
 * waits for the list to reach its expected size, so results are read by position. The tests
 * compare what the handlers got with what the server recorded: rounds, progress entries, stored
 * metadata and rewards. Malformed input and a missing login are checked to send nothing.
 */
package io.nornevo.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.nornevo.android.testing.PluginTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ServerCallsTest extends PluginTestBase {
    private static final String QUALIFIER = "{\"playerParams\":[{\"key\":\"league\",\"value\":\"gold\"}]}";
    private final List<String> received = new ArrayList<>();

    private void startGame() {
        // Round, tournament, status and player are joined by spaces; with no login all four are
        // empty, which gives three spaces.
        EscsAndroidUnityPlugin.startGame((roundId, tournamentId, status, playerId) ->
                received.add(roundId + " " + tournamentId + " " + status + " " + playerId));
        await(() -> !received.isEmpty());
    }

    @Test
    public void roundIsStartedProgressedAndEndedOnTheServer() {
        invokeLoggedIn();
        startGame();
        // The round id is read from the server's record, so the handler's value is checked against
        // what the server actually stored.
        String roundId = server.rounds().get(0).get("_id").getAsString();
        assertEquals(roundId + " tournament-active started player-1", received.get(0));

        EscsAndroidUnityPlugin.progressGame("{\"kills\":3}", (resultId, resultRoundId) ->
                received.add(resultId + " " + resultRoundId));
        // Each step waits for its own entry, so index 1 is progress and index 2 is the end.
        await(() -> received.size() == 2);
        JsonObject progress = server.progress().get(0);
        assertEquals(progress.get("_id").getAsString() + " " + roundId, received.get(1));
        assertEquals(3, progress.getAsJsonObject("points").get("kills").getAsInt());

        EscsAndroidUnityPlugin.endGame("{\"kills\":5}", (endRoundId, tournamentId, status, playerId) ->
                received.add(endRoundId + " " + tournamentId + " " + status + " " + playerId));
        await(() -> received.size() == 3);
        assertEquals(roundId + " tournament-active finished player-1", received.get(2));
        assertEquals(5, server.rounds().get(0).getAsJsonObject("score").get("kills").getAsInt());
    }

    @Test
    public void malformedOrEmptyScoreShowsToastAndSendsNothing() {
        invokeLoggedIn();
        startGame();
        // "kills: 3" is not JSON, and "{}" and "" are also rejected, so each of the three calls
        // shows a toast.
        EscsAndroidUnityPlugin.progressGame("kills: 3", (resultId, roundId) -> received.add("progress"));
        EscsAndroidUnityPlugin.endGame("{}", (roundId, tournamentId, status, playerId) -> received.add("end"));
        EscsAndroidUnityPlugin.endGame("", (roundId, tournamentId, status, playerId) -> received.add("end"));
        idle();

        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Can't send game results: malformed json", ShadowToast.getTextOfLatestToast());
        // The only entry is startGame's, so none of the rejected calls reached a handler.
        assertEquals(1, received.size());
        assertTrue(server.progress().isEmpty());
        // The round stays started, because no end was sent.
        assertEquals("started", server.rounds().get(0).get("status").getAsString());
    }

    @Test
    public void withoutLoginNothingIsSentAndTheHandlersGetEmptyResults() {
        invoke();
        startGame();
        EscsAndroidUnityPlugin.setPlayerMeta(QUALIFIER, QUALIFIER, received::add);
        // Waits for two entries: startGame's result and setPlayerMeta's.
        await(() -> received.size() == 2);

        // Three spaces are four empty fields, because startGame got no round without a login.
        assertEquals("   ", received.get(0));
        assertEquals("{\"success\":false}", received.get(1));
        assertTrue(server.rounds().isEmpty());
        assertTrue(server.playerMetadata().isEmpty());
    }

    @Test
    public void rewardsComeAsJson() {
        invokeLoggedIn();
        EscsAndroidUnityPlugin.getIngameRewards(received::add);
        await(() -> !received.isEmpty());

        // The rewards string is the server's JSON, parsed here to read its count and the first
        // reward's id.
        JsonObject rewards = JsonParser.parseString(received.get(0)).getAsJsonObject();
        assertEquals(1, rewards.get("count").getAsInt());
        assertEquals("reward-1", rewards.getAsJsonArray("data").get(0).getAsJsonObject().get("_id").getAsString());
    }

    @Test
    public void playerMetaIsStoredAndReportedAsSuccess() {
        invokeLoggedIn();
        EscsAndroidUnityPlugin.setPlayerMeta(QUALIFIER, "{\"playerParams\":[{\"key\":\"belt\",\"value\":\"black\"}]}",
                received::add);
        await(() -> !received.isEmpty());

        assertEquals("{\"success\":true}", received.get(0));
        JsonObject metadata = server.playerMetadata().get(0).getAsJsonObject("metadata");
        // The qualification and params are stored as separate arrays in the metadata the server
        // recorded.
        assertEquals("gold", metadata.getAsJsonArray("qualification").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("black", metadata.getAsJsonArray("params").get(0).getAsJsonObject().get("value").getAsString());
    }
}
