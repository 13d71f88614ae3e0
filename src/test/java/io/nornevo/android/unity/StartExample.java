/*
 * Calls the plug-in's statics in the order a game does at start: invoke, then start, progress and
 * end of a game, in-game rewards and player meta. Each handler prints its arguments and records
 * them. The next call waits on next() until that record arrives, so the steps run strictly one
 * after another. Between invoke and the game calls, the page posts the server's tokens and marks
 * the web app ready. Nothing is asserted; each step only has to see its handler fire.
 */
package io.nornevo.android.unity;

import io.nornevo.android.testing.PluginTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The start as the Unity host does it (PluginTestBase has started the server stand-in and the
 * launcher activity): the game calls the plug-in's statics and prints what its handlers receive.
 */
public class StartExample extends PluginTestBase {
    /**
     * Holds every handler line in arrival order; next() reads only its size.
     */
    private final List<String> received = new ArrayList<>();

    private void print(String line) {
        System.out.println("unity <- " + line);
        received.add(line);
    }

    /** Waits for the next handler call. */
    private void next() {
        // The count is taken before waiting, so only a line added after this point satisfies the
        // condition. A handler that fired during the call itself would already be counted, and the
        // wait would then need another one.
        int count = received.size();
        await(() -> received.size() > count);
    }

    @Test
    public void start() {
        // The server's answers are held back until after invoke returns and released just before
        // waiting for the invoke handler.
        server.hold(); // the network answers after the views are attached, as a real one does
        EscsAndroidUnityPlugin.invoke(server.baseUrl(), GAME_KEY, playerBaseUrl(),
                (result, gameId, tournamentId) -> print("invoke: " + result + " " + gameId + " " + tournamentId));
        server.release();
        next();

        // The tokens are posted from the page side and the web app is reported ready, so the
        // player is logged in before any game call is made.
        page().postMessage("{\"jwt\":\"" + server.jwt() + "\",\"refresh\":\"" + server.refresh() + "\"}");
        page().setWebAppStatus("{\"readyToReceiveEvents\":true}");
        idle();

        EscsAndroidUnityPlugin.startGame((roundId, tournamentId, status, playerId) ->
                print("startGame: " + roundId + " " + tournamentId + " " + status + " " + playerId));
        next();
        EscsAndroidUnityPlugin.progressGame("{\"kills\":3}", (resultId, roundId) ->
                print("progressGame: " + resultId + " " + roundId));
        next();
        EscsAndroidUnityPlugin.endGame("{\"kills\":5}", (roundId, tournamentId, status, playerId) ->
                print("endGame: " + roundId + " " + tournamentId + " " + status + " " + playerId));
        next();
        EscsAndroidUnityPlugin.getIngameRewards(json -> print("getIngameRewards: " + json));
        next();
        EscsAndroidUnityPlugin.setPlayerMeta("{\"playerParams\":[{\"key\":\"league\",\"value\":\"gold\"}]}",
                "{\"playerParams\":[{\"key\":\"belt\",\"value\":\"black\"}]}",
                json -> print("setPlayerMeta: " + json));
        next();
    }
}
