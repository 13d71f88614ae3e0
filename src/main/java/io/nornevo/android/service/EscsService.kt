/*
 * Keeps one process-wide plugin session: configuration, tokens, tournament and round ids, a shared
 * state map and a named in-process event bus in `eventObservers`. `on`, `once` and `remove` manage
 * listeners, and `call` runs them synchronously, so `call("updateState", …)` ends in
 * `onStateUpdated` and then in "stateChanged" listeners. `initialize` sets the context and tokens,
 * then enqueues the game request. Initialization completes when "initializationSequence" has
 * reported both "webView" and "network". After that, the web app's readiness fires "eventsReady"
 * and "escsReady", which release events that `sendEventInternal` deferred. Round calls depend on
 * order: `startGameAsync` clears `roundId`, `onGameSetStart` sets it, and progress and end
 * requests send the id captured at call time.
 */
package io.nornevo.android.service

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import app.nornevo.AccessTokenRepository
import app.nornevo.ApiConfig
import app.nornevo.ApiHolder
import app.nornevo.BehaviourFlag
import app.nornevo.EscsApi
import app.nornevo.EventForwarder
import app.nornevo.FindNextMatchIoTask
import app.nornevo.InitCallback
import app.nornevo.NetworkReconnectCallback
import app.nornevo.RoundStarter
import app.nornevo.SendRoundResultTask
import app.nornevo.checkPlayerMetadataDispatch
import app.nornevo.sendGameResultsAction
import io.nornevo.android.service.entity.Announcement
import io.nornevo.android.service.entity.EscsServiceStatus
import io.nornevo.android.service.entity.FindNextMatchPayload
import io.nornevo.android.service.entity.Game
import io.nornevo.android.service.entity.GameSetEndData
import io.nornevo.android.service.entity.GameSetStartData
import io.nornevo.android.service.entity.InGameRewards
import io.nornevo.android.service.entity.MatchEndData
import io.nornevo.android.service.entity.MatchStartData
import io.nornevo.android.service.entity.MyPlayerInfo
import io.nornevo.android.service.entity.NotificationData
import io.nornevo.android.service.entity.NotificationOperation
import io.nornevo.android.service.entity.Round
import io.nornevo.android.service.entity.RoundProgressResponse
import io.nornevo.android.service.entity.Score
import io.nornevo.android.service.entity.Subscription
import io.nornevo.android.service.entity.Tournament
import io.nornevo.android.service.entity.TournamentConditions
import io.nornevo.android.service.entity.TournamentConditionsOperatorEq
import io.nornevo.android.service.entity.TournamentRequest
import io.nornevo.android.service.entity.WebViewAppStatusMessage
import io.nornevo.android.service.entity.configmodel.PlayerParams
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object EscsService {
    /**
     * Holds the two behaviour flags under fixed keys. `useBehaviour` and `useUnityBehaviour`
     * replace entries with new `BehaviourFlag` objects. `getSharedState` returns this same map
     * rather than a copy, so holders of it see later changes.
     */
    private val sharedState = mutableMapOf<String, BehaviourFlag>(
        "resizeViewOnSoftInput" to BehaviourFlag(false),
        "avoidHorizGestureInsetsInMinimized" to BehaviourFlag(false)
    )

    var config: EscsServiceConfig = EscsServiceConfig("", "", "")
    /**
     * Held weakly. Once it is cleared (`finish` sets it to null), `getItem` returns "" and
     * `setItem` writes nothing.
     */
    var context: WeakReference<Context?> = WeakReference(null)

    /**
     * The ids start empty. `getInGameRewards`, `getServiceMetadata` and `getTournamentData` send
     * whatever `game._id` holds when they run.
     */
    var game: Game = Game("", "", "")
    private var tournaments: List<Tournament> = listOf()
    /**
     * Set by `getTournamentStatus` from fetched rows, or replaced by `onGameSetStart`. `getStatus`
     * and the init callback report its `_id`: null or "" respectively when there is none.
     */
    var tournament: Tournament? = null
    var myPlayer: MyPlayerInfo = MyPlayerInfo("", null, null)
    private var isActive: Boolean = false
    private var isUpcoming: Boolean = false
    private var subscriptions: List<Subscription> = listOf()
    private var announcementMeta: List<Announcement> = listOf()
    /**
     * A non-empty value is required by `progressGameAsync` and `endGameAsync`. It is set by
     * `onGameSetStart` and cleared by `startGameAsync` and `clearSession`.
     */
    var roundId: String = ""
    var inGameMetadata: String? = null

    /**
     * Stored by `initialize` so that `onInitializationSequence` can report SUCCESS later. `finish`
     * resets it to a no-op.
     */
    var invokeCallback: (status: EscsInitResult, gameId: String, tournamentId: String) -> Unit =
        { _, _, _ -> }

    private var isInitialized = false
    private var initInProgress = false
    /**
     * Gates game and metadata requests and the announcement login check. `isLoggedIn` reads the
     * token repository instead, so the two can disagree, e.g. after `clearSession` empties this
     * field but leaves the repository alone.
     */
    private var jwt: String = ""
    private var refresh: String = ""
    private var player: String = ""
    /**
     * A set, so a component reported twice still counts once.
     */
    private val initializedComponents = mutableSetOf<String>()
    lateinit var escsApi: EscsApi
    val coroutineScope = MainScope()
    /**
     * `on` always creates a `CopyOnWriteArrayList`, so `call` can iterate a list while a `once`
     * listener removes itself without a `ConcurrentModificationException`. `finish` replaces the
     * whole map.
     */
    var eventObservers = mutableMapOf<String, MutableList<(map: Map<String, Any>) -> Unit>>()
    /**
     * While false, `sendEventInternal` defers events instead of sending them to the web view.
     */
    private var eventsReady = false
    private var announcementShown = false
    private var notificationShown = false
    /**
     * Merged by `onStateUpdated` and sent whole with "stateChanged". `initialize` adds a new
     * `userSessionId` on each call. Neither `clearSession` nor `finish` resets this map.
     */
    var state = mutableMapOf<String, Any>(
        "reloadFlipper" to false
    )

    /**
     * A random id generated once when the object is created, kept until `registerInGamePlayerId`
     * replaces it.
     */
    var inGamePlayerId = UUID.randomUUID().toString()

    var onGameSetStartCallback: (gameSetStartData: GameSetStartData) -> Unit = {}
    var onGameMatchEndCallback: (matchEndData: MatchEndData) -> Unit = {}
    var onGameSetEndCallback: (gameSetEndData: GameSetEndData) -> Unit = {}
    var onGameMatchStartCallback: (matchStartData: MatchStartData) -> Unit = {}
    var onPlayerRequestJoinTournamentCallback: ((result: Boolean) -> Unit) -> Unit = {}
    var onRequestGameUserProfilePermissions: (List<String>, ((String, List<String>) -> Unit)) -> Unit =
        { _, _ -> }

    private val gson = Gson()

    /**
     * Kotlin runs property initializers and init blocks in textual order, so `eventObservers`
     * above already exists when `registerOwnHandlers` calls `on`.
     */
    init {
        registerOwnHandlers()
    }

    /** The service's own handlers, registered at start and again by finish(). */
    private fun registerOwnHandlers() {
        // The names registered here are the event names other code passes to `call`. For example,
        // `call("updateState", map)` runs `onStateUpdated`.
        on("updateState", ::onStateUpdated)
        on("initializationSequence", ::onInitializationSequence)
        on("setWebAppStatus", ::onWebViewAppStatus)
        on("webAppReload", ::onWebAppReload)
        on("findNextMatch", ::onFindNextMatch)
        on("onGameSetStart", ::onGameSetStart)
        on("onMatchEnd", ::onMatchEnd)
        on("onGameSetEnd", ::onGameSetEnd)
        on("onMatchStart", ::onMatchStart)
        on("onNotification", ::onNotification)
        on("onNotificationOperation", ::onNotificationOperation)
        on(
            "onRequestGameUserProfilePermissions",
            ::onGameUserProfilePermissions
        )
        on("onPlayerJoinTournament", ::onPlayerJoinTournament)
    }

    suspend fun getInGameRewards(gameId: String): InGameRewards {
        try {
            // A failed response, a null body or a thrown exception all yield `InGameRewards(0,
            // empty list)`, so callers cannot tell a failure from having no rewards.
            val request = escsApi.getInGameRewards(gameId)
            return if (request.isSuccessful && request.body() != null) {
                request.body() ?: InGameRewards(0, listOf())
            } else InGameRewards(0, listOf())
        } catch (e: Exception) {
        }
        return InGameRewards(0, listOf())
    }

    fun onStateUpdated(stateElements: Map<String, Any>) {
        // The merge happens first so that "stateChanged" listeners receive the full map, including
        // this update's keys.
        state.putAll(stateElements)
        // Tokens go to both the repository and preferences, keyed by publicKey, so `initialize`
        // can read the refresh token back on a later start. The values must be Strings or the cast
        // throws.
        if (stateElements["jwt"] != null) {
            jwt = stateElements["jwt"] as String
            ApiConfig.tokenRepository.setAccessToken(jwt)
            setItem("ESCS.plugin.storage.${config.publicKey}.jwt", jwt)
        }
        if (stateElements["refresh"] != null) {
            refresh = stateElements["refresh"] as String
            ApiConfig.tokenRepository.refreshToken = refresh
            setItem("ESCS.plugin.storage.${config.publicKey}.refresh", refresh)
        }
        if (stateElements["player"] != null) {
            player = stateElements["player"] as String
        }
        // Listeners receive the live state map, not a snapshot.
        call("stateChanged", state)
    }

    /**
     * Order matters. The context must be set before getItem, which reads preferences through it,
     * and the token repository is replaced before tokens are read from it. The game request is
     * enqueued asynchronously, so this method returns before it completes.
     */
    fun initialize(
        config: EscsServiceConfig,
        c: Context,
        callback: (EscsInitResult, gameId: String, tournamentId: String) -> Unit = { _, _, _ -> }
    ) {
        Log.i("ESCS PLUGIN ANDROID", "Welcome to Escs Android plugin version 0.19.12")
        this.config = config
        context = WeakReference(c)
        initInProgress = true
        state["userSessionId"] = UUID.randomUUID().toString()
        ApiConfig.baseUrl = config.baseUrl
        ApiConfig.tokenRepository = AccessTokenRepository()
        escsApi = ApiHolder.instance.create(config.baseUrl) as EscsApi
        jwt = ApiConfig.tokenRepository.getAccessToken()
        // A non-empty refresh token already in the repository wins; otherwise the one persisted by
        // `onStateUpdated` is used. The chosen value is written back so the field and the
        // repository agree.
        refresh = if (ApiConfig.tokenRepository.refreshToken != "") {
            ApiConfig.tokenRepository.refreshToken
        } else {
            getItem("ESCS.plugin.storage.${config.publicKey}.refresh")
        }.also {
            ApiConfig.tokenRepository.refreshToken = it
        }
        // Kept for `onInitializationSequence`. `InitCallback` also receives the same callback
        // directly.
        invokeCallback = callback
        escsApi.getGame(config.publicKey)
            .enqueue(InitCallback(config, c, callback))
    }

    fun isLoggedIn(): Boolean {
        // True whenever the repository holds a non-empty access token, whatever the `jwt` field
        // says.
        return ApiConfig.tokenRepository.getAccessToken() != ""
    }

    fun getInGameRewards(callback: (InGameRewards) -> Unit) {
        // Runs on `MainScope`, so the callback runs on the main thread, and `game._id` is read
        // when the coroutine starts rather than at call time.
        coroutineScope.launch {
            callback(getInGameRewards(game._id))
        }
    }

    private fun checkAnnouncementConditions(announcementData: Announcement): Announcement? {
        // A missing or non-numeric count parses as 0. Example: `COUNT` 3, stored "2",
        // `LOGIN_IN_ESCS` true, `jwt` non-empty gives a copy with `showCount` 2. After it is
        // shown, "3" is stored, and next time 3 < 3 fails, so null is returned.
        val storedCount = getItem("ESCS.plugin.storage.announcement.showCount.${announcementData.ID}")
        var showCount = 0
        try {
            showCount = storedCount.toInt()
        } catch (e: Exception) {
        }
        if (showCount < announcementData.COUNT && ((announcementData.LOGIN_IN_ESCS && jwt != "") ||
                    (!announcementData.LOGIN_IN_ESCS && jwt == ""))
        ) {
            return announcementData.copy(showCount = showCount)
        }
        return null
    }

    /**
     * Returns the first subscription in list order that is active, a trial, and strictly inside
     * its start–end window. A subscription starting at exactly the current instant does not match.
     */
    private fun checkTrial(subs: List<Subscription>): Subscription? {
        val currentDate = Date()
        subs.forEach {
            if (it.status == "active" && it.isTrial &&
                currentDate > it.start && currentDate < it.end
            ) {
                return it
            }
        }
        return null
    }

    fun createUnstableConnectionNotification(): Map<String, Any> {
        // The map shape matches what the "onNotification" handler casts, which forwards the
        // `NotificationData` to "showNotification" listeners.
        return mapOf<String, Any>(
            "notificationData" to NotificationData(
                "warn",
                "Unstable connection or error sending your results",
                30,
                "unstable_connection",
                "local",
                null
            )
        )
    }

    /**
     * Same shape as above; used when `startGameAsync` fails.
     */
    fun createUnstableConnectionStartNotification(): Map<String, Any> {
        return mapOf<String, Any>(
            "notificationData" to NotificationData(
                "warn",
                "Unstable connection or error starting game round",
                30,
                "unstable_connection",
                "local",
                null
            )
        )
    }

    suspend fun findNextMatch(
        playerId: String,
        tournamentId: String,
        ingamePlayerId: String,
        ingameMetadata: String?
    ) {
        // Failures are swallowed and the response is ignored, so the caller cannot tell whether
        // joining the queue succeeded.
        try {
            val payload = FindNextMatchPayload(playerId, tournamentId, ingamePlayerId, ingameMetadata)
            escsApi.joinQueue(payload)
        } catch (e: Exception) {
        }
    }

    private fun followDeepLinkInternal(deepLinkPath: String) {
        val decodedPath = Uri.decode(deepLinkPath)
        val payload = mapOf("path" to "escsplayer://$decodedPath")
        // Sent through `sendEventInternal`, so the route waits for "eventsReady" if the web app is
        // not yet ready.
        sendEventInternal("routeTo", payload)
    }

    private fun getActiveSubscription(subs: List<Subscription>): Subscription? {
        val currentDate = Date()
        // Same window test as `checkTrial`, without requiring a trial.
        subs.forEach {
            if (it.status == "active" &&
                currentDate > it.start && currentDate < it.end
            ) {
                return it
            }
        }
        return null
    }

    val connectivityManager: ConnectivityManager by lazy {
        // Lazy: resolved once from the context present at first access, then kept even after
        // `finish` clears the context.
        context.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    suspend fun getMyPlayerInfo(): MyPlayerInfo {
        try {
            val myPlayerInfoRequest = escsApi.getMyPlayerInfo()
            // On success, the player is stored and published via "updateState" so "stateChanged"
            // listeners see "myPlayerInfo". On failure a blank `MyPlayerInfo` is returned and
            // `myPlayer` is left unchanged.
            return if (myPlayerInfoRequest.isSuccessful && myPlayerInfoRequest.body() != null) {
                myPlayerInfoRequest.body()?.let {
                    myPlayer = it
                    call("updateState", mapOf<String, Any>("myPlayerInfo" to it))
                }
                myPlayer
            } else MyPlayerInfo("", null, null)
        } catch (e: Exception) {
        }
        return MyPlayerInfo("", null, null)
    }

    suspend fun getServiceMetadata(): List<Announcement> {
        try {
            val request = escsApi.getCommonMetadata(game._id)
            // `announcementMeta` is replaced only when `SHOW_ANNOUNCEMENT` is true and the list is
            // non-empty; otherwise a successful call returns the previous list. A failure returns
            // an empty list but keeps `announcementMeta` for `showAnnouncementsInternal`.
            if (request.isSuccessful && request.body() != null) {
                val metadata = request.body()
                if (metadata != null && metadata.SHOW_ANNOUNCEMENT) {
                    if (!metadata.ANNOUNCEMENT.isNullOrEmpty()) {
                        announcementMeta = metadata.ANNOUNCEMENT
                    }
                }
                return announcementMeta
            }
        } catch (e: Exception) {
        }
        return listOf()
    }

    suspend fun getTournamentData(): List<Tournament> {
        try {
            // Asks for tournaments with status "default_active" for the current game id.
            val request = escsApi.getTournaments(
                TournamentRequest(
                    100,
                    TournamentConditions(
                        TournamentConditionsOperatorEq("default_active"),
                        TournamentConditionsOperatorEq(game._id)
                    )
                )
            )
            if (request.isSuccessful && request.body() != null) {
                val tournamentsData = request.body()
                // Stores the rows, derives `tournament`, `isActive` and `isUpcoming`, then
                // publishes the list through "updateState" before returning it.
                tournamentsData?.let {
                    tournaments = it.rows
                    getTournamentStatus(tournaments)
                    call("updateState", mapOf<String, Any>("tournaments" to tournaments))
                }
                return tournaments
            }
        } catch (e: Exception) {
        }
        return listOf()
    }

    private fun getTournamentStatus(tournaments: List<Tournament>) {
        // Example: statuses ["created", "default_active"] make `tournament` the second entry, with
        // both `isActive` and `isUpcoming` true. With no "default_active" entry, `tournament`
        // becomes null.
        tournament = tournaments.find { it.status == "default_active" }
        isActive = tournament != null
        isUpcoming = tournaments.any { it.status == "created" }
    }

    private fun getTrialSubscription(subs: List<Subscription>): Subscription? {
        return checkTrial(subs)
    }

    /**
     * The player id comes from a fresh player info request.
     */
    fun onFindNextMatch(arg: Map<String, Any>) {
        // The cast throws before anything is launched if "tournamentId" is missing or not a
        // String.
        val tournamentId = arg["tournamentId"] as String
        coroutineScope.launch {
            FindNextMatchIoTask(tournamentId).invoke(this)
        }
    }

    fun onGameSetEnd(arg: Map<String, Any>) {
        // The host callback is posted to the main scope, so it runs after this handler returns.
        val data = arg["gameSetEndData"] as GameSetEndData
        coroutineScope.launch {
            onGameSetEndCallback(data)
        }
    }

    fun onGameSetStart(arg: Map<String, Any>) {
        val data = arg["gameSetStartData"] as GameSetStartData
        // The set's round id enables progress and end requests. `tournament` is replaced by one
        // built from the set's tournament id so `getStatus` reports it.
        roundId = data.roundId
        tournament = Tournament("active", data.tournamentId, -2147483647)
        coroutineScope.launch {
            onGameSetStartCallback(data)
        }
    }

    fun onGameUserProfilePermissions(arg: Map<String, Any>) {
        // `filterIsInstance` keeps Strings and nulls and drops other element types. The reply
        // function handed to the host emits "onUserProfilePermissionsResult".
        val options = (arg["payload"] as List<*>).filterIsInstance<String?>()
        coroutineScope.launch {
            @Suppress("UNCHECKED_CAST")
            onRequestGameUserProfilePermissions(options as List<String>, ::onUserProfilePermissionsResult)
        }

    }

    fun onInitializationSequence(arg: Map<String, Any>) {
        // Only these two names complete initialization. Others, such as "webApp" from
        // `onWebViewAppStatus`, are recorded but still reach the readiness check below.
        val sequence = listOf("webView", "network")
        val component = arg["component"]
        if (component != null) {
            initializedComponents.add(component as String)
            if (sequence.contains(component)) {
                initializedComponents.add(component)
                // Holds once the second of the two has arrived, in either order. It also holds on
                // any later report of either, which runs this block again.
                if (initializedComponents.containsAll(sequence)) {
                    isInitialized = true
                    initInProgress = false
                    call("initialized", mapOf())
                    try {
                        // The network callback is no longer needed. Unregistering one that is not
                        // registered throws `IllegalArgumentException`, which is ignored here.
                        connectivityManager.unregisterNetworkCallback(networkCallback)
                    } catch (e: IllegalArgumentException) {
                    }
                    invokeCallback(EscsInitResult.SUCCESS, game._id, tournament?._id ?: "")
                    Log.i("ESCS PLUGIN ANDROID", "all components initialized")
                }
            }
        }
        // Requires both initialization and the web app's `readyToReceiveEvents`. Checked on every
        // call, so whichever condition arrives last fires the events, and they fire again on each
        // later call while both still hold.
        if (isInitialized && state["readyToReceiveEvents"] == true) {
            eventsReady = true
            call("eventsReady", mapOf())
            call("escsReady", mapOf())
        }
    }

    fun onMatchEnd(arg: Map<String, Any>) {
        val data = arg["matchEndData"] as MatchEndData
        coroutineScope.launch {
            onGameMatchEndCallback(data)
        }
    }

    fun onMatchStart(arg: Map<String, Any>) {
        val data = arg["matchStartData"] as MatchStartData
        coroutineScope.launch {
            onGameMatchStartCallback(data)
        }
    }

    fun onNotification(arg: Map<String, Any>) {
        // Throws if "notificationData" is missing or not a `NotificationData`.
        call(
            "showNotification",
            mapOf("notificationData" to (arg["notificationData"] as NotificationData))
        )
    }

    fun onNotificationOperation(arg: Map<String, Any>) {
        val payloadData = arg["payload"] as NotificationOperation
        // Only these two operation types are forwarded, each to the event of the same name; any
        // other type is dropped.
        if (payloadData.operationType == "closeChannelsNotifications") {
            call("closeChannelsNotifications", mapOf("payload" to payloadData))
        } else if (payloadData.operationType == "closeTagsNotifications") {
            call("closeTagsNotifications", mapOf("payload" to payloadData))
        }
    }

    fun onPlayerJoinTournament(arg: Map<String, Any>) {
        coroutineScope.launch {
            // The host callback receives `onPlayerRequestJoinTournamentResult` as its reply, which
            // emits "onPlayerJoinTournamentResult".
            onPlayerRequestJoinTournamentCallback(::onPlayerRequestJoinTournamentResult)
        }
    }

    fun onWebAppReload(arg: Map<String, Any>) {
        // After a reload, new events queue in `sendEventInternal` until the web app reports ready
        // again.
        eventsReady = false
        state["readyToReceiveEvents"] = false
    }

    fun onWebViewAppStatus(arg: Map<String, Any>) {
        (arg["payload"] as WebViewAppStatusMessage?)?.let {
            it.readyToReceiveEvents?.let { status ->
                if (!status) {
                    eventsReady = false
                }
                call("updateState", mapOf("readyToReceiveEvents" to status))
                call("initializationSequence", mapOf("component" to "webApp"))
            }
        }
    }

    private fun openAnnouncement(url: String) {
        // "showModal" listeners receive the url with the announcement flag, always forcing a
        // reload.
        call("showModal", mapOf("url" to url, "announcement" to true, "forceReload" to true))
    }

    /**
     * Forces a reload only when `offline` is true.
     */
    private fun openNotification(source: String, offline: Boolean = false) {
        call(
            "showModal",
            mapOf("source" to source, "notification" to true, "forceReload" to offline)
        )
    }

    private fun openNotificationUrl(url: String) {
        call(
            "showModal",
            mapOf("url" to url, "notificationPressed" to true, "forceReload" to false)
        )
    }

    private fun sendEventInternal(eventName: String, eventPayload: Any) {
        // The flag is read at send time. An event deferred here is handed to `EventForwarder`
        // under "eventsReady".
        if (!eventsReady) {
            // Deliver the event once the web app reports it can receive events
            on("eventsReady", EventForwarder(eventName, eventPayload))
        } else {
            sendEventToWebView(eventName, eventPayload)
        }
    }

    fun sendEventToWebView(eventName: String, eventPayload: Any) {
        call("sendWebViewEvent", mapOf("eventName" to eventName, "eventParams" to eventPayload))
    }

    private fun showAnnouncements(announcements: List<Announcement>) {
        // Only announcements passing `checkAnnouncementConditions` are opened. Each one's stored
        // count is raised by one afterwards, e.g. 0 becomes "1".
        announcements.mapNotNull(::checkAnnouncementConditions).forEach {
            openAnnouncement(it.URL)
            setItem("ESCS.plugin.storage.announcement.showCount." + it.ID, (it.showCount + 1).toString())
        }
    }

    fun showAnnouncementsInternal(params: Map<String, Any> = emptyMap()) {
        // Runs once per session; `clearSession` resets the flag. `params` is unused, but the
        // signature lets this be registered as an observer.
        if (!announcementShown) {
            showAnnouncements(announcementMeta)
            announcementShown = true
        }
    }

    fun showNotificationsInternal(params: Map<String, Any> = emptyMap()) {
        // Only sets the flag; nothing is shown here.
        if (!notificationShown) {

            notificationShown = true
        }
    }

    internal fun call(event: String, argument: Map<String, Any> = emptyMap()) {
        // Listeners run synchronously, in registration order, on the caller's thread. An event
        // with no listeners does nothing.
        eventObservers[event]?.forEach { it.invoke(argument) }
    }

    internal fun clearSession() {
        // Leaves the token repository, preferences, `state`, `myPlayer` and `game` untouched.
        subscriptions = listOf()
        tournaments = listOf()
        tournament = null
        jwt = ""
        refresh = ""
        roundId = ""
        isActive = false
        isUpcoming = false
        player = ""
        announcementShown = false
        notificationShown = false
    }

    fun endGame(score: Score, callback: (Round?) -> Any = {}) {
        coroutineScope.launch {
            callback(endGameAsync(score).await())
        }
    }

    fun endGameAsync(score: Score): Deferred<Round?> {
        // Without both a `jwt` and a round id, this completes with null and sends nothing. The
        // round id is captured so a later `startGameAsync` clearing `roundId` does not change
        // which round is sent.
        return if (jwt != "" && roundId != "") {
            val currentRoundId = roundId
            coroutineScope.async {
                try {
                    sendGameResultsAction(currentRoundId, score)
                } catch (e: Exception) {
                    // A failure is shown to the player through the "onNotification" handler, and
                    // the deferred completes with null.
                    call("onNotification", createUnstableConnectionNotification())
                    null
                }
            }
        } else {
            coroutineScope.async {
                null
            }
        }
    }

    /**
     * Resets session and initialization flags and empties callbacks so a later initialize() starts
     * fresh; the service's own handlers are registered again for it. sharedState,
     * config, game and the token repository are left as they are.
     */
    fun finish() {
        clearSession()
        // The new map drops every listener, including host listeners and deferred events. Own
        // handlers are added back right after. Removers returned earlier by `on` and `once` now
        // act on the old map.
        eventObservers = mutableMapOf()
        registerOwnHandlers()
        onRequestGameUserProfilePermissions = { _, _ -> }
        onGameSetStartCallback = {}
        onGameMatchEndCallback = {}
        onGameSetEndCallback = {}
        onGameMatchStartCallback = {}
        context = WeakReference(null)
        invokeCallback = { _, _, _ -> }
        initializedComponents.clear()
        eventsReady = false
        isInitialized = false
        initInProgress = false
    }

    fun followDeepLink(uri: String) {
        followDeepLinkInternal(uri)
    }

    fun getInGameRewardsAsync(): Deferred<InGameRewards> {
        // The game id is captured at call time, unlike `getInGameRewards(callback)`.
        val gameId = game._id
        return coroutineScope.async {
            getInGameRewards(gameId)
        }
    }

    internal fun getItem(key: String): String {
        // Returns "" when the context is gone or the key is absent.
        val sharedPrefs = context.get()?.getSharedPreferences("escs_shared_prefs", Context.MODE_PRIVATE)
        return sharedPrefs?.getString(key, "") ?: ""
    }

    internal fun getSharedState(): Map<String, BehaviourFlag> {
        return sharedState
    }

    fun getStatus(): EscsServiceStatus {
        // The tournament id is null when no tournament is set.
        return EscsServiceStatus(
            isInitialized,
            isLoggedIn(),
            initInProgress,
            game._id,
            tournament?._id
        )
    }

    @Deprecated(message = "Use initialize()")
    fun invokeManaged(
        config: EscsServiceConfig,
        c: Context,
        callback: (String, String, String) -> Unit = { _, _, _ -> }
    ) {
        // Maps the enum result to its `toString` for the older String callback.
        initialize(config, c) { result, gameId, tournamentId ->
            callback(result.toString(), gameId, tournamentId)
        }
    }

    fun maybeShowAnnouncements() {
        // Before initialization, this waits for "initialized". It is added with `on`, so it stays
        // registered after firing; `announcementShown` prevents a second showing.
        if (!isInitialized) {
            on("initialized", ::showAnnouncementsInternal)
        } else {
            showAnnouncementsInternal()
        }
    }

    fun maybeShowNotifications() {
        if (!isInitialized) {
            on("initialized", ::showNotificationsInternal)
        } else {
            showNotificationsInternal()
        }
    }

    internal fun on(event: String, callback: (map: Map<String, Any>) -> Unit): (() -> Unit) {
        // Appends to the event's list or creates a `CopyOnWriteArrayList`. The returned function
        // removes this exact callback.
        eventObservers[event]?.add(callback) ?: run {
            eventObservers[event] = CopyOnWriteArrayList(listOf(callback))
        }
        return { remove(event, callback) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // "data" is omitted rather than mapped to null, because map values must be non-null `Any`.
        val params = if (data != null) {
            mapOf("requestCode" to requestCode, "resultCode" to resultCode, "data" to data)
        } else {
            mapOf("requestCode" to requestCode, "resultCode" to resultCode)
        }
        // Only listeners registered for "onActivityResult" receive this.
        call("onActivityResult", params)
    }

    fun onPlayerRequestJoinTournamentResult(result: Boolean) {
        call("onPlayerJoinTournamentResult", mapOf("result" to result))
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        call(
            "onRequestPermissionsResult",
            mapOf(
                "requestCode" to requestCode,
                "permissions" to permissions,
                "grantResults" to grantResults
            )
        )
    }

    fun onUserProfilePermissionsResult(accessToken: String, arg: List<String>) {
        call(
            "onUserProfilePermissionsResult",
            mapOf("options" to arg, "accessToken" to accessToken)
        )
    }

    // Registers an observer that unregisters itself after its first invocation
    internal fun once(event: String, callback: (map: Map<String, Any>) -> Unit): () -> Unit {
        // The variable is captured by the wrapper and assigned before the event can fire, so the
        // wrapper removes itself after one call. The returned function removes the wrapper, so
        // `remove(event, callback)` with the original callback has no effect.
        var removeEventCallback: () -> Unit = {}
        removeEventCallback = on(event) {
            callback(it)
            removeEventCallback()
        }
        return removeEventCallback
    }

    fun openEscsView() {
        // Emits "moveButtonToTop" before "showModal", in that order.
        call("moveButtonToTop", emptyMap())
        call("showModal", emptyMap())
    }

    fun progressGame(
        score: Score,
        callback: (RoundProgressResponse?) -> Any = {}
    ) {
        coroutineScope.launch {
            callback(progressGameAsync(score).await())
        }
    }

    fun progressGameAsync(score: Score): Deferred<RoundProgressResponse?> {
        // Same gating and round-id capture as `endGameAsync`; failures also surface as a
        // notification and complete with null.
        return if (jwt != "" && roundId != "") {
            val currentRoundId = roundId
            coroutineScope.async {
                try {
                    SendRoundResultTask(currentRoundId, score).run()
                } catch (e: Exception) {
                    call("onNotification", createUnstableConnectionNotification())
                    null
                }
            }
        } else {
            coroutineScope.async {
                null
            }
        }
    }

    fun registerEscsReadyCallback(callback: () -> Unit): () -> Unit {
        // Fires only on the first "escsReady" after registration; if that event already fired, it
        // waits for the next one.
        return once("escsReady") { callback() }
    }

    fun registerGameSetEndCallback(callback: (gameSetEndData: GameSetEndData) -> Unit) {
        // Replaces any earlier handler; only one is held at a time.
        onGameSetEndCallback = callback
    }

    fun registerGameSetStartCallback(callback: (gameSetStartData: GameSetStartData) -> Unit) {
        onGameSetStartCallback = callback
    }

    fun registerGameUserProfilePermissionsCallback(callback: (List<String>, (String, List<String>) -> Unit) -> Unit) {
        onRequestGameUserProfilePermissions = callback
    }

    fun registerInGamePlayerId(id: String, metadata: String? = null) {
        // Omitting `metadata` resets `inGameMetadata` to null.
        inGamePlayerId = id
        inGameMetadata = metadata
    }

    fun registerMatchEndCallback(callback: (matchEndData: MatchEndData) -> Unit) {
        onGameMatchEndCallback = callback
    }

    fun registerMatchStartCallback(callback: (matchStartData: MatchStartData) -> Unit) {
        onGameMatchStartCallback = callback
    }

    fun registerPlayerRequestJoinTournamentCallback(callback: (result: ((Boolean) -> Unit)) -> Unit) {
        onPlayerRequestJoinTournamentCallback = callback
    }

    internal fun remove(event: String, observer: ((map: Map<String, Any>) -> Unit)) {
        // Nothing happens if the event or the observer is absent.
        eventObservers[event]?.remove(observer)
    }

    fun sendEvent(eventName: String, eventPayload: String) {
        try {
            // Example: "{\"level\":2}" is sent as a map with level → 2.0, since Gson reads untyped
            // numbers as Double.
            @Suppress("UNCHECKED_CAST")
            val params = gson.fromJson<Any>(
                eventPayload,
                object : TypeToken<Map<String, Any>>() {}.type
            ) as Map<String, Any>
            sendEventInternal(eventName, params)
        } catch (e: Exception) {
            // Text that is not a JSON object is sent as the raw String.
            sendEventInternal(eventName, eventPayload)
        }
    }

    fun sendPlayerMetadata(
        qualification: List<PlayerParams>,
        params: List<PlayerParams>,
        callback: (Boolean) -> Any = {}
    ) {
        coroutineScope.launch {
            callback(sendPlayerMetadataAsync(qualification, params).await())
        }
    }

    fun sendPlayerMetadataAsync(
        qualification: List<PlayerParams>,
        params: List<PlayerParams>
    ): Deferred<Boolean> {
        // Requires only a `jwt`. A null dispatch result or an exception becomes false.
        return if (jwt != "") {
            coroutineScope.async {
                try {
                    checkPlayerMetadataDispatch(qualification, params) ?: false
                } catch (e: Exception) {
                    false
                }
            }
        } else {
            coroutineScope.async {
                false
            }
        }
    }

    internal fun setItem(key: String, value: String) {
        val sharedPrefs = context.get()?.getSharedPreferences("escs_shared_prefs", Context.MODE_PRIVATE)
        // `commit` writes synchronously. Nothing is written if the context is gone.
        sharedPrefs?.edit()?.run {
            putString(key, value)
            commit()
        }
    }

    fun startGame(callback: (Round?) -> Any = {}) {
        coroutineScope.launch {
            callback(startGameAsync().await())
        }
    }

    /**
     * roundId is cleared up front, so progress and end calls are no-ops until the new round (or
     * onGameSetStart) supplies the next round id.
     */
    fun startGameAsync(): Deferred<Round?> {
        // Cleared even when no request is sent because `jwt` is empty.
        roundId = ""
        return if (jwt != "") {
            coroutineScope.async {
                try {
                    // A failure here uses the round-start wording rather than the results wording.
                    RoundStarter().invoke(this)
                } catch (e: Exception) {
                    call("onNotification", createUnstableConnectionStartNotification())
                    null
                }
            }
        } else {
            coroutineScope.async {
                null
            }
        }
    }

    fun useBehaviour(behaviour: EscsBehaviour, flag: Boolean) {
        // Only this value changes anything; every other value is ignored.
        when (behaviour) {
            EscsBehaviour.AVOID_HORIZONTAL_GESTURE_INSETS_IN_MINIMIZED_MODE -> {
                sharedState["avoidHorizGestureInsetsInMinimized"] = BehaviourFlag(flag)
            }
            else -> {}
        }
    }

    fun useUnityBehaviour(behaviour: EscsUnityBehaviour, flag: Boolean) {
        when (behaviour) {
            // Only this value changes anything; every other value is ignored.
            EscsUnityBehaviour.RESIZE_ESCS_VIEW_ON_SOFT_INPUT -> {
                sharedState["resizeViewOnSoftInput"] = BehaviourFlag(flag)
            }
            else -> {}
        }
    }

    /**
     * This is the instance `onInitializationSequence` unregisters. It is declared after the init
     * block, so `registerOwnHandlers` cannot rely on it.
     */
    val networkCallback = NetworkReconnectCallback()
}
