package io.nornevo.android.service.entity

/**
 * Description: WebView 刷新消息体
 * @param refreshContent 是否刷新内容
 * @param reason 刷新原因
 */

data class WebViewRefreshMessage(
    val refreshContent: Boolean,
    val reason: Map<String, String>
)
