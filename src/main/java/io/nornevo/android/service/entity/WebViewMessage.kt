/*
 * Gathers every field one web view message can carry, mostly nullable, so a message can set any
 * subset.
 */
package io.nornevo.android.service.entity

/**
 * clearSession is the only non-nullable property, so each instance must supply it while every
 * other field may be null.
 */
data class WebViewMessage(
    val jwt: String?,
    val refresh: String?,
    val clearSession: Boolean,
    val findNextMatch: String?,
    val onGameSetStart: GameSetStartData?,
    val onMatchEnd: MatchEndData?,
    val onGameSetEnd: GameSetEndData?,
    val onMatchStart: MatchStartData?,
    val onNotification: NotificationData?,
    val onNotificationOperation: NotificationOperation?,
    val hidePlayer: Boolean?,
    val showPlayer: Boolean?,
    val resizePlayer: ResizePlayerMessage?,
    val moveWebView: MoveWebViewMessage?,
    val requestGameUserProfilePermissions: RequestGameProfileMessage?,
    val onPlayerJoinTournament: Boolean?,
)
