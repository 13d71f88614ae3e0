// Stands in for the tournament server (which can't be had here): an in-process HTTP server on
// 127.0.0.1 with a free port, serving only the endpoints app.nornevo.EscsApi calls, from in-memory
// state seeded by seed.json. It does the real work: checks the bearer token, trades refresh tokens
// for new ones, creates and finishes rounds, stores progress, player metadata and queue entries.
package io.nornevo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class TournamentServer {
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final JsonObject game;
    private final JsonObject player;
    private final JsonObject commonMetadata;
    private final JsonObject ingameRewards;
    private final List<JsonObject> tournaments = new ArrayList<>();
    private final Map<String, JsonObject> rounds = new LinkedHashMap<>();
    private final List<JsonObject> progress = new ArrayList<>();
    private final Map<String, JsonObject> playerMetadata = new LinkedHashMap<>();
    private final List<JsonObject> queue = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private String jwt;
    private String refresh;
    private boolean jwtExpired;
    private boolean held;
    private int nextId = 1;

    /** An error answer: the status and a message sent as {"message": ...}. */
    private static final class Answer extends RuntimeException {
        final int status;

        Answer(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private TournamentServer() throws IOException {
        InputStream in = TournamentServer.class.getResourceAsStream("/io/nornevo/stubserver/seed.json");
        if (in == null) throw new IOException("seed.json is not on the class path (stubs/ must be a resource root)");
        JsonObject seed;
        try (Reader r = new InputStreamReader(in, UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        game = seed.getAsJsonObject("game");
        seed.getAsJsonArray("tournaments").forEach(t -> tournaments.add(t.getAsJsonObject()));
        player = seed.getAsJsonObject("player");
        jwt = player.remove("jwt").getAsString();
        refresh = player.remove("refresh").getAsString();
        commonMetadata = seed.getAsJsonObject("commonMetadata");
        ingameRewards = seed.getAsJsonObject("ingameRewards");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static TournamentServer start() {
        try {
            return new TournamentServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        release();
        http.stop(0);
    }

    public synchronized String jwt() {
        return jwt;
    }

    public synchronized String refresh() {
        return refresh;
    }

    /** Makes the player's current jwt answer 401 until the client trades its refresh token. */
    public synchronized void expireJwt() {
        jwtExpired = true;
    }

    /** The tournament's status changes, as when it ends ("finished") or opens ("default_active"). */
    public synchronized void setTournamentStatus(String id, String status) {
        tournament(id).addProperty("status", status);
    }

    /** Holds every request until release(), as a slow network would. */
    public synchronized void hold() {
        held = true;
    }

    public synchronized void release() {
        held = false;
        notifyAll();
    }

    /** Rounds in creation order; a finished one has status "finished" and its "score" map. */
    public synchronized List<JsonObject> rounds() {
        return copy(rounds.values());
    }

    /** Progress entries: _id, roundId, points, gameTime. */
    public synchronized List<JsonObject> progress() {
        return copy(progress);
    }

    /** Stored player metadata, one {gameId, playerId, metadata} per game and player. */
    public synchronized List<JsonObject> playerMetadata() {
        return copy(playerMetadata.values());
    }

    /** Every request received, as "METHOD /path", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Queue entries as sent (the participant, if wrapped), each with an _id. */
    public synchronized List<JsonObject> queue() {
        return copy(queue);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        while (held) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        int status = 200;
        JsonElement answer;
        try {
            answer = route(ex);
        } catch (Answer a) {
            status = a.status;
            answer = message(a.getMessage());
        } catch (RuntimeException e) { // a malformed or incomplete body
            status = 400;
            answer = message("bad request: " + e);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(HttpExchange ex) throws IOException {
        Matcher m;
        // No bearer needed: the SDK loads the game at start, before it may know any jwt.
        if ((m = at(ex, "GET", "/games/([^/]+)")) != null) {
            if (!m.group(1).equals(game.get("publicKey").getAsString())) throw new Answer(404, "unknown game");
            return game;
        }
        // Sent without a bearer; the old jwt and refresh token stop working.
        if (at(ex, "POST", "/players/authorize/refresh") != null) {
            if (!body(ex).get("refreshToken").getAsString().equals(refresh)) throw new Answer(401, "unknown refresh token");
            jwt = id("jwt");
            refresh = id("refresh");
            jwtExpired = false;
            JsonObject tokens = new JsonObject();
            tokens.addProperty("jwt", jwt);
            tokens.addProperty("refresh", refresh);
            return tokens;
        }
        // Public, like the game: a player who has not logged in yet sees the tournaments.
        if (at(ex, "POST", "/v2/tournament/get") != null) {
            JsonObject body = body(ex);
            String status = eq(body, "status"), gameId = eq(body, "gameId");
            int limit = body.has("limit") ? body.get("limit").getAsInt() : Integer.MAX_VALUE;
            JsonArray rows = new JsonArray();
            int count = 0;
            for (JsonObject t : tournaments) {
                if (status != null && !status.equals(t.get("status").getAsString())) continue;
                if (gameId != null && !gameId.equals(t.get("gameId").getAsString())) continue;
                if (count++ < limit) rows.add(t);
            }
            JsonObject root = new JsonObject();
            root.addProperty("count", count);
            root.add("rows", rows);
            return root;
        }
        if (at(ex, "GET", "/players/me") != null) {
            authorize(ex);
            return player;
        }
        if ((m = at(ex, "GET", "/players/me/games/([^/]+)/ingame-rewards")) != null) {
            authorize(ex);
            knownGame(m.group(1));
            return ingameRewards;
        }
        // Public too: announcements are also meant for players who have not logged in.
        if (at(ex, "GET", "/application-metadata/common") != null) {
            String query = ex.getRequestURI().getQuery();
            knownGame(query != null && query.startsWith("gameid=") ? query.substring(7) : "");
            return commonMetadata;
        }
        if ((m = at(ex, "POST", "/tournaments/([^/]+)/rounds")) != null) {
            String playerId = authorize(ex);
            tournament(m.group(1));
            JsonObject round = new JsonObject();
            round.addProperty("_id", id("round"));
            round.addProperty("tournamentId", m.group(1));
            round.addProperty("playerId", playerId);
            round.addProperty("status", "started");
            rounds.put(round.get("_id").getAsString(), round);
            return round;
        }
        if ((m = at(ex, "PUT", "/tournaments/([^/]*)/rounds/([^/]+)")) != null) {
            authorize(ex);
            JsonObject round = rounds.get(m.group(2));
            if (round == null || !round.get("tournamentId").getAsString().equals(m.group(1))) throw new Answer(404, "unknown round");
            JsonObject score = body(ex);
            score.entrySet().forEach(e -> e.getValue().getAsDouble()); // numbers only
            round.add("score", score);
            round.addProperty("status", "finished");
            return round;
        }
        if (at(ex, "POST", "/v2/round-result/add") != null) {
            authorize(ex);
            JsonObject entry = body(ex).getAsJsonObject("roundResult").deepCopy();
            String roundId = entry.get("roundId").getAsString();
            if (!rounds.containsKey(roundId)) throw new Answer(404, "unknown round");
            entry.addProperty("_id", id("result"));
            progress.add(entry);
            JsonObject result = new JsonObject();
            result.addProperty("_id", entry.get("_id").getAsString());
            result.addProperty("roundId", roundId);
            JsonObject answer = new JsonObject();
            answer.add("roundResult", result);
            return answer;
        }
        if (at(ex, "POST", "/v2/player-game-metadata/set") != null) {
            String playerId = authorize(ex);
            JsonObject body = body(ex);
            knownGame(body.get("gameId").getAsString());
            if (!playerId.equals(body.get("playerId").getAsString())) throw new Answer(403, "not this player");
            JsonObject stored = new JsonObject();
            stored.add("gameId", body.get("gameId"));
            stored.add("playerId", body.get("playerId"));
            JsonObject metadata = body.getAsJsonObject("metadata");
            for (String list : new String[] {"qualification", "params"}) metadata.add(list, keyValues(metadata.getAsJsonArray(list)));
            stored.add("metadata", metadata);
            playerMetadata.put(body.get("gameId").getAsString() + "/" + playerId, stored);
            JsonObject answer = new JsonObject();
            answer.add("playerGameMetadata", stored);
            return answer;
        }
        if (at(ex, "POST", "/v2/tournament-participant-queue/join-to-queue") != null) {
            String playerId = authorize(ex);
            JsonObject body = body(ex);
            // Accepts the plain payload and the one wrapped in "participant".
            JsonObject entry = body.has("participant") ? body.getAsJsonObject("participant") : body;
            tournament(entry.get("tournamentId").getAsString());
            if (!playerId.equals(entry.get("playerId").getAsString())) throw new Answer(403, "not this player");
            entry.addProperty("_id", id("queue"));
            queue.add(entry);
            return entry;
        }
        throw new Answer(404, "no such endpoint: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
    }

    private static Matcher at(HttpExchange ex, String method, String path) {
        Matcher m = Pattern.compile(path).matcher(ex.getRequestURI().getPath());
        return ex.getRequestMethod().equals(method) && m.matches() ? m : null;
    }

    /** The player id of a known, unexpired bearer jwt; 401 otherwise. */
    private String authorize(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (jwtExpired || !("Bearer " + jwt).equals(header)) throw new Answer(401, "missing, unknown or expired token");
        return player.get("_id").getAsString();
    }

    /** Key/value entries as a store keeps them: a repeated key keeps its first place and its last value. */
    private static JsonArray keyValues(JsonArray entries) {
        Map<String, JsonObject> byKey = new LinkedHashMap<>();
        for (JsonElement e : entries) byKey.merge(e.getAsJsonObject().get("key").getAsString(), e.getAsJsonObject(), (old, last) -> last);
        JsonArray kept = new JsonArray();
        byKey.values().forEach(kept::add);
        return kept;
    }

    private void knownGame(String gameId) {
        if (!gameId.equals(game.get("_id").getAsString())) throw new Answer(404, "unknown game");
    }

    private JsonObject tournament(String id) {
        for (JsonObject t : tournaments) if (t.get("_id").getAsString().equals(id)) return t;
        throw new Answer(404, "unknown tournament");
    }

    /** The value of conditions.<field>.$eq, or null when the request sets none. */
    private static String eq(JsonObject body, String field) {
        JsonObject conditions = body.getAsJsonObject("conditions");
        JsonObject condition = conditions == null ? null : conditions.getAsJsonObject(field);
        return condition == null || !condition.has("$eq") ? null : condition.get("$eq").getAsString();
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (Reader r = new InputStreamReader(ex.getRequestBody(), UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private String id(String prefix) {
        return prefix + "-" + nextId++;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static List<JsonObject> copy(Collection<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>();
        items.forEach(o -> list.add(o.deepCopy()));
        return list;
    }
}
