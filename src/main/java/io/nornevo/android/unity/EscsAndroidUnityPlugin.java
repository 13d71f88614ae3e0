/*
 * Connects a Unity game to the EscsService singleton and sends results back as plain strings or
 * Gson JSON. Every public method returns early when InitProvider holds no launch activity. Service
 * callbacks are wrapped so their data is flattened on the calling thread, and the Unity handler is
 * then posted through the Handler that the first invoke call captured. invoke must run first: it
 * creates that Handler, attaches the web view and button to the activity's content layout on the
 * UI thread, and installs InitProvider's configuration-change and destroy hooks. Later view work
 * is also posted to the UI thread and is skipped once the views are gone.
 */
package io.nornevo.android.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.nornevo.android.button.EscsButton;
import io.nornevo.android.service.EscsService;
import io.nornevo.android.service.EscsServiceConfig;
import io.nornevo.android.service.EscsUnityBehaviour;
import io.nornevo.android.service.entity.Participant;
import io.nornevo.android.service.entity.Score;
import io.nornevo.android.unity.entity.InternalEscsBooleanResult;
import io.nornevo.android.unity.entity.InternalEscsGameSetPayload;
import io.nornevo.android.unity.entity.InternalEscsPermissionsResult;
import io.nornevo.android.unity.entity.InternalEscsPlayerParamsContainer;
import io.nornevo.android.unity.entity.InternalEscsTeam;
import io.nornevo.android.unity.handler.EndGameMessageHandler;
import io.nornevo.android.unity.handler.GetIngameRewardsMessageHandler;
import io.nornevo.android.unity.handler.InvokeMessageHandler;
import io.nornevo.android.unity.handler.JsonStringMessageHandler;
import io.nornevo.android.unity.handler.OnGameSetEndMessageHandler;
import io.nornevo.android.unity.handler.OnGameSetStartMessageHandler;
import io.nornevo.android.unity.handler.OnMatchEndMessageHandler;
import io.nornevo.android.unity.handler.OnMatchStartMessageHandler;
import io.nornevo.android.unity.handler.ProgressGameMessageHandler;
import io.nornevo.android.unity.handler.StartGameMessageHandler;
import io.nornevo.android.webview.EscsWebView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class EscsAndroidUnityPlugin {
    public static final String TAG = "ESCS ANDROID UNITY";
    /**
     * Bound to the Looper of the thread that first calls invoke; runOnUnityThread drops runnables
     * while it is null, so results delivered before invoke has run never reach Unity.
     */
    private static Handler unityMainThreadHandler;
    /**
     * One Gson instance is shared for parsing every incoming JSON string and serializing every
     * outgoing payload.
     */
    private static Gson gson = new Gson();

    /**
     * Both views are set only inside invoke's UI-thread block and are nulled by the destroy hook,
     * so view methods check for null to cover the time before and after.
     */
    private static EscsButton escsButton;
    private static EscsWebView escsWebView;

    private static void runOnUnityThread(Runnable runnable) {
        if (unityMainThreadHandler != null && runnable != null) {
            unityMainThreadHandler.post(runnable);
        }
    }

    public static void invoke(
            String serverUrl,
            String gameKey,
            String token,
            InvokeMessageHandler handler
    ) {
        // A Handler built with no argument uses the calling thread's Looper. It is created before
        // the activity check and never replaced, so the first caller's thread receives all later
        // results.
        if (unityMainThreadHandler == null) {
            unityMainThreadHandler = new Handler();
        }

        if (InitProvider.launchActivity == null) {
            return;
        }

        // A second call only logs, so views are not attached twice and the hooks are not installed
        // again.
        if (EscsService.INSTANCE.getStatus().getInitialized()) {
            Log.i(TAG, "ESCS plugin is already initialized, don't call 'invoke()' more than one time");
            return;
        }

        // Views must be built on the activity's UI thread. android.R.id.content is the root layout
        // that both the web view and the button attach to.
        InitProvider.launchActivity.runOnUiThread(() -> {
            ViewGroup mainLayout = InitProvider.launchActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            // The invoke result, game id and tournament id are passed to Unity unchanged.
            // Returning Unit.INSTANCE satisfies the Kotlin function type.
            EscsService.INSTANCE.invokeManaged(
                    new EscsServiceConfig(serverUrl, gameKey, token),
                    InitProvider.launchActivity.getApplicationContext(),
                    (result, gameId, tournamentId) -> {
                        // post to ui (unity) thread
                        runOnUnityThread(() -> {
                            handler.onInvokeResult(result, gameId, tournamentId);
                        });

                        return Unit.INSTANCE;
                    }
            );
            EscsService.INSTANCE.useUnityBehaviour(
                    EscsUnityBehaviour.RESIZE_ESCS_VIEW_ON_SOFT_INPUT,
                    true
            );

            escsWebView = new EscsWebView(InitProvider.launchActivity.getLayoutInflater(), mainLayout, InitProvider.launchActivity.getApplicationContext(), InitProvider.launchActivity);
            escsWebView.attach();

            escsButton = new EscsButton(InitProvider.launchActivity.getLayoutInflater(), mainLayout, InitProvider.launchActivity.getApplicationContext());
            escsButton.attach();
        });

        // This runs right away, not in the UI block, so it can fire before the views exist.
        // onDeviceConfigurationChanged handles that gap by checking both views for null.
        InitProvider.setOnDeviceConfigurationChanged(EscsAndroidUnityPlugin::onDeviceConfigurationChanged);

        // Tears down both views and finishes the service, then clears both hooks, so this runs at
        // most once for each successful invoke. Nulling the fields turns later view calls into
        // no-ops.
        InitProvider.setOnActivityDestroyed(() -> {
            escsWebView.detach();

            escsButton.detach();
            escsButton = null;
            escsWebView = null;

            EscsService.INSTANCE.finish();

            InitProvider.setOnActivityDestroyed(null);
            InitProvider.setOnDeviceConfigurationChanged(null);
        });
    }

    /**
     * Forwards Android's permission results to the service unchanged.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        EscsService.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        EscsService.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    public static void startGame(
            StartGameMessageHandler handler
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        // A null round reaches Unity as four empty strings, so the handler always gets the same
        // argument shape.
        EscsService.INSTANCE.startGame(
                (round) -> {
                    Log.i(TAG, "ROUND " + (round != null ? round.toString() : " no round received"));

                    // post to ui (unity) thread
                    runOnUnityThread(() -> {
                        handler.onStartGameResult(
                                round != null ? round.get_id() : "",
                                round != null ? round.getTournamentId() : "",
                                round != null ? round.getStatus() : "",
                                round != null ? round.getPlayerId() : ""

                        );
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void registerInGamePlayerId(
            String platformName,
            String platformId
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "registerInGamePlayerId");
        EscsService.INSTANCE.registerInGamePlayerId(platformName, platformId);
    }

    public static void registerSetStartCallback(
            OnGameSetStartMessageHandler handler
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "registerSetStartCallback");
        // Turns the service's set-start data into an InternalEscsGameSetPayload. Each inner
        // participant list becomes one team; for example, participants [[a,b],[c]] become two
        // teams with members [a,b] and [c]. When the data is null, the payload is serialized with
        // no fields set.
        EscsService.INSTANCE.registerGameSetStartCallback(
                (gameSetStartData) -> {
                    Log.i(TAG, "gameSetStartData " + (gameSetStartData != null ? gameSetStartData.toString() : " no gameSetStartData received"));

                    InternalEscsGameSetPayload result = new InternalEscsGameSetPayload();

                    if (gameSetStartData != null) {
                        result.setGlobalMetadata(gameSetStartData.getGlobalMetadata());
                        result.setMatchId(gameSetStartData.getMatchId());
                        result.setRoundId(gameSetStartData.getRoundId());
                        result.setSetId(gameSetStartData.getSetId());
                        result.setTournamentId(gameSetStartData.getTournamentId());
                        result.setSetEndTimeUnix(gameSetStartData.getSetEndTimeUnix());

                        List<InternalEscsTeam> teams = new ArrayList<>();

                        for (List<Participant> srcTeam : gameSetStartData.getParticipants()) {
                            InternalEscsTeam team = new InternalEscsTeam();
                            team.setMembers(srcTeam);

                            teams.add(team);
                        }

                        result.setTeams(teams);
                    }

                    // Serialized before posting, so only the JSON string is handed to the Unity
                    // thread.
                    String jsonInnerResult = gson.toJson(result);

                    // post to ui (unity) thread
                    runOnUnityThread(() -> {
                        handler.onGameSetStartMessage(jsonInnerResult);
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void registerSetEndCallback(
            OnGameSetEndMessageHandler handler
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "registerSetEndCallback");
        EscsService.INSTANCE.registerGameSetEndCallback(
                (gameSetEndData) -> {
                    Log.i(TAG, "gameSetEndData " + (gameSetEndData != null ? gameSetEndData.toString() : " no gameSetEndData received"));

                    runOnUnityThread(() -> {
                        // The set id and match id are each replaced by an empty string when no
                        // data arrives.
                        handler.onGameSetEndMessage(
                                gameSetEndData != null ? gameSetEndData.getSetId() : "",
                                gameSetEndData != null ? gameSetEndData.getMatchId() : ""
                        );
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void registerMatchStartCallback(
            OnMatchStartMessageHandler handler
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "registerMatchStartCallback");
        EscsService.INSTANCE.registerMatchStartCallback(
                (matchStartData) -> {
                    Log.i(TAG, "matchStartData " + (matchStartData != null ? matchStartData.toString() : " no matchStartData received"));

                    runOnUnityThread(() -> {
                        handler.onMatchStartMessage(
                                matchStartData != null ? matchStartData.getMatchId() : ""
                        );
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void registerMatchEndCallback(
            OnMatchEndMessageHandler handler
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "registerMatchEndCallback");
        EscsService.INSTANCE.registerMatchEndCallback(
                (matchEndData) -> {
                    Log.i(TAG, "matchEndData " + (matchEndData != null ? matchEndData.toString() : " no matchEndData received"));

                    runOnUnityThread(() -> {
                        // The match id is read from the event's body rather than from the event
                        // itself.
                        handler.onMatchEndMessage(
                                matchEndData != null ? matchEndData.getBody().getMatchId() : ""
                        );
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void getIngameRewards(
            GetIngameRewardsMessageHandler handler
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "getIngameRewards");
        EscsService.INSTANCE.getInGameRewards(
                (rewards) -> {
                    Log.i(TAG, "rewards " + (rewards != null ? rewards.toString() : " no rewards received"));
                    // Rewards are serialized exactly as received. Gson turns a null value into the
                    // text "null".
                    String jsonInnerResult = gson.toJson(rewards);

                    runOnUnityThread(() -> {
                        handler.onGetIngameRewardsResult(
                                jsonInnerResult
                        );
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void setPlayerMeta(
        String qualifierJson,
        String paramsJson,
        JsonStringMessageHandler handler
    ) {
        // The raw JSON is logged before the activity check, so it is logged even when the call
        // does nothing.
        Log.d(TAG, "setPlayerMeta quali: " + qualifierJson + "; params: " + paramsJson);
        if (InitProvider.launchActivity == null) {
            return;
        }

        // Each string is parsed as an InternalEscsPlayerParamsContainer, and only its playerParams
        // list is passed on as a raw List.
        List qualifier = gson.fromJson(qualifierJson, InternalEscsPlayerParamsContainer.class).getPlayerParams();
        List params = gson.fromJson(paramsJson, InternalEscsPlayerParamsContainer.class).getPlayerParams();

        EscsService.INSTANCE.sendPlayerMetadata(
                qualifier,
                params,
                (result) -> {
                    Log.i(TAG, "setPlayerMetaNative result " + (result != null ? String.valueOf(result): " unsuccessful"));

                    // The service's result is wrapped in an InternalEscsBooleanResult before
                    // serialization, so Unity receives JSON instead of a bare value.
                    InternalEscsBooleanResult outerResult = new InternalEscsBooleanResult().setSuccess(result);
                    final String outerResultJson = gson.toJson(outerResult);
                    Log.d(TAG, "setPlayerMetaNative sent back to unity: " + outerResultJson);
                    runOnUnityThread(() -> {
                        handler.onMethodInvokeResult(outerResultJson);
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void followDeepLink(String uri) {
        Log.d(TAG, "followDeepLink uri: " + uri);
        if (InitProvider.launchActivity == null) {
            return;
        }

        EscsService.INSTANCE.followDeepLink(uri);
    }

    /**
     * Until the service asks for permissions, this responder only logs. Each request replaces it
     * with the service's own responder, so respondGameUserProfilePermissions always answers the
     * latest request.
     */
    private static Function2<? super String, ? super List<String>, Unit> permissionsResponseHandler = (requestId, options) -> {
        Log.d(TAG, "called default impl permissionsResponseHandler");
        return Unit.INSTANCE;
    };
    public static void setGameUserProfilePermissionsCallback(
            JsonStringMessageHandler handler
    ) {
        Log.d(TAG, "setGameUserProfilePermissionsCallback ");
        if (InitProvider.launchActivity == null) {
            return;
        }

        // This is one half of a round trip: the service's options go to Unity as JSON, and Unity
        // answers later by calling respondGameUserProfilePermissions with the request id.
        EscsService.INSTANCE.registerGameUserProfilePermissionsCallback(
                (options, permissionsResponseHandlerIn) -> {
                    Log.i(TAG, "registerGameUserProfilePermissionsCallback options " + (options != null ? String.valueOf(options): " unsuccessful"));

                    InternalEscsPermissionsResult outerResult = new InternalEscsPermissionsResult().setOptions(options);
                    final String outerResultJson = gson.toJson(outerResult);
                    Log.d(TAG, "registerGameUserProfilePermissionsCallback sent back to unity: " + outerResultJson);
                    // The responder is stored before Unity is notified, so it is already in place
                    // when Unity's reply comes back.
                    permissionsResponseHandler = permissionsResponseHandlerIn;
                    runOnUnityThread(() -> {
                        handler.onMethodInvokeResult(outerResultJson);
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void respondGameUserProfilePermissions(String requestId, String optionsJson) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        // If parsing throws or gives nothing, this empty result is kept and its options are passed on.
        InternalEscsPermissionsResult outerResult = new InternalEscsPermissionsResult().setOptions(Collections.emptyList());
        try {
            InternalEscsPermissionsResult parsed = gson.fromJson(optionsJson, InternalEscsPermissionsResult.class);
            if (parsed != null) outerResult = parsed;
        } catch (JsonParseException ex) {
            Log.e(TAG,"malformed json options " + optionsJson);
        }

        // The request id is passed through unchanged. If no request has arrived yet, the default
        // logging responder receives the reply.
        permissionsResponseHandler.invoke(requestId, outerResult.getOptions());
    }

    public static void registerEscsReadyCallback(
            JsonStringMessageHandler handler
    ) {
        Log.d(TAG, "registerEscsReadyCallback ");
        if (InitProvider.launchActivity == null) {
            return;
        }

        EscsService.INSTANCE.registerEscsReadyCallback(
                () -> {
                    Log.i(TAG, "registerEscsReadyCallback success ");

                    // The ready signal carries no data from the service, so Unity always receives
                    // success set to true.
                    InternalEscsBooleanResult outerResult = new InternalEscsBooleanResult().setSuccess(true);
                    final String outerResultJson = gson.toJson(outerResult);
                    Log.d(TAG, "registerEscsReadyCallback sent back to unity: " + outerResultJson);
                    runOnUnityThread(() -> {
                        handler.onMethodInvokeResult(outerResultJson);
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    private static Map<String, Double> stringToScore(String json) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map<String,
        // Double>. For example, {"kills":3} parses to kills → 3.0.
        Type type = new TypeToken<Map<String, Double>>() {}.getType();
        try {
            // An empty or "null" string parses to null, which counts as empty too.
            Map<String, Double> score = gson.fromJson(json, type);
            return score != null ? score : Collections.emptyMap();
        } catch (JsonParseException ex) {
            Log.e(TAG,"malformed json results " + json);
            return Collections.emptyMap();
        }
    }

    public static void endGame(
            String resultJson,
            EndGameMessageHandler handler
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        // An empty map is rejected whether the JSON was malformed or valid but empty. For example,
        // "{}" shows the same toast, and in either case the handler is never called.
        final Map<String, Double> scoreMap = stringToScore(resultJson);
        if (scoreMap.isEmpty()) {
            Toast
                    .makeText(
                            InitProvider.launchActivity,
                            "Can't send game results: malformed json",
                            Toast.LENGTH_LONG
                    ).show();

            return;
        }

        // The parsed map is wrapped in a Score, which is the form the service accepts.
        Score score = new Score(scoreMap);
        EscsService.INSTANCE.endGame(
                score,
                (round) -> {
                    Log.i(TAG, "ROUND " + (round != null ? round.toString() : " no round received"));

                    // post to ui (unity) thread
                    runOnUnityThread(() -> {
                        handler.onEndGameResult(
                                round != null ? round.get_id() : "",
                                round != null ? round.getTournamentId() : "",
                                round != null ? round.getStatus() : "",
                                round != null ? round.getPlayerId() : ""

                        );
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void progressGame(
            String resultJson,
            ProgressGameMessageHandler handler
    ) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        final Map<String, Double> scoreMap = stringToScore(resultJson);
        if (scoreMap.isEmpty()) {
            Toast
                    .makeText(
                            InitProvider.launchActivity,
                            "Can't send game results: malformed json",
                            Toast.LENGTH_LONG
                    ).show();

            return;
        }

        Score score = new Score(scoreMap);
        // Same validation as endGame. Here Unity receives the result's id and round id, both taken
        // from the response's round result.
        EscsService.INSTANCE.progressGame(
                score,
                (response) -> {
                    Log.i(TAG, "ROUND " + (response != null ? response.getRoundResult().toString() : " no round received"));

                    // post to ui (unity) thread
                    runOnUnityThread(() -> {
                        handler.onProgressGameResult(
                                response != null ? response.getRoundResult().get_id() : "",
                                response != null ? response.getRoundResult().getRoundId() : ""
                        );
                    });

                    return Unit.INSTANCE;
                }
        );
    }

    public static void maybeShowAnnouncements() {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "maybeShowAnnouncements");
        // Passed as a method reference, so the service call itself runs on the activity's UI
        // thread.
        InitProvider.launchActivity.runOnUiThread(EscsService.INSTANCE::maybeShowAnnouncements);
    }

    public static void maybeShowNotifications() {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "maybeShowNotifications");
        InitProvider.launchActivity.runOnUiThread(EscsService.INSTANCE::maybeShowNotifications);
    }

    public static void setDefaultPositionRelative(float x, float y) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "setDefaultPositionRelative");
        InitProvider.launchActivity.runOnUiThread(() -> {
            // The button exists only between invoke's UI block and activity destruction. Outside
            // that window the position change is dropped.
            if (escsButton != null) {
                escsButton.setDefaultPositionRelative(x, y);
            }
        });
    }

    public static void setDefaultPositionAbsolute(float x, float y) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "setDefaultPositionAbsolute");
        InitProvider.launchActivity.runOnUiThread(() -> {
            if (escsButton != null) {
                escsButton.setDefaultPositionAbsolute(x, y);
            }
        });
    }

    public static void hideEscsButton() {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "hide button");
        InitProvider.launchActivity.runOnUiThread(() -> {
            if (escsButton != null) {
                // GONE also removes the button from the layout, not only from sight.
                // showEscsButton reverses this with VISIBLE.
                escsButton.setVisible(View.GONE);
            }
        });
    }

    public static void openEscsView() {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "open escs view");

        // No null check is needed here because the call goes to the service, not to a stored view.
        InitProvider.launchActivity.runOnUiThread(EscsService.INSTANCE::openEscsView);
    }

    public static void showEscsButton() {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "show button");
        InitProvider.launchActivity.runOnUiThread(() -> {
            if (escsButton != null) {
                escsButton.setVisible(View.VISIBLE);
            }
        });
    }

    /**
     * InitProvider calls this from its Timer thread, so the work is posted back to the UI thread.
     * Both views are updated only when both exist.
     */
    public static void onDeviceConfigurationChanged(Configuration newConfig) {
        if (InitProvider.launchActivity == null) {
            return;
        }

        Log.i(TAG, "onDeviceConfigurationChanged");

        InitProvider.launchActivity.runOnUiThread(() -> {
            if (escsButton != null && escsWebView != null) {
                escsButton.onConfigurationChanged(newConfig);
                escsWebView.onConfigurationChanged(newConfig);
            }
        });
    }
}
