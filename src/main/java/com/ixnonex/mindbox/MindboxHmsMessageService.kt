/*
 * Handles Huawei push messages the way the Firebase service handles its own: badge-only data
 * messages update the launcher badge and return, and messages whose clickUrl or payload contain
 * save are emitted to JS and queued in pendingPushes. Every message that does not return early
 * then goes to PushMessaging on a background coroutine. Unlike the Firebase service, this one
 * passes a navigation map to PushMessaging and registers tokens with MindboxHuawei.
 */
package com.ixnonex.mindbox

import android.app.NotificationManager
import android.content.Context

import cloud.mindbox.mindbox_huawei.MindboxHuawei

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.ixnonex.app.MainActivity

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONArray
import org.json.JSONObject

import unnamed.PushMessaging
import com.facebook.react.bridge.Arguments

class MindboxHmsMessageService : HmsMessageService() {

    /**
     * SupervisorJob lets later launches run after one fails, and Dispatchers.IO keeps the work off
     * the calling thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // One address maps to MainActivity; the map is rebuilt on every message and handed to
        // PushMessaging as its last argument.
        val specialNavigations = mapOf(
            "https://mindbox.ru/" to MainActivity::class.java
        )

        try {
            val dataMap = remoteMessage.dataOfMap
            val dataString = dataMap["data"]
            val dataJson = dataString?.let { JSONObject(it) }

            // Badge updates apply only when there is no notification block, and the count is
            // passed to applyCount unchanged, e.g. 0 is not routed to removeCount.
            if (dataJson != null && dataJson.has("newNotificationCounts") && remoteMessage.notification == null) {
                val count = dataJson.getInt("newNotificationCounts")
                ShortcutBadger.applyCount(applicationContext, count)
                return
            }

            val mindboxPayload = dataMap["payload"].orEmpty()
            val url = dataMap["clickUrl"].orEmpty()

            // Any occurrence of save, e.g. in a clickUrl ending in /saved, marks the push for JS
            // and the pending queue.
            if (url.contains("save") || mindboxPayload.contains("save")) {
                val params = Arguments.createMap()
                params.putString("title", remoteMessage.notification?.title
                    ?: dataMap["title"].orEmpty())
                params.putString("text", remoteMessage.notification?.body
                    ?: dataMap["message"].orEmpty())
                params.putString("id", UUID.randomUUID().toString())
                params.putString("payload", mindboxPayload)
                params.putString("url", url)

                // Read before the map is handed to JS, which consumes it.
                val push = JSONObject(params.toHashMap())
                MindboxModule.sendEvent("PushReceived", params)

                val prefs = getSharedPreferences("MindboxPrefs", Context.MODE_PRIVATE)
                // With nothing saved yet the queue starts as an empty JSON array, and each new
                // push is appended to its end.
                val pending = prefs.getString("pendingPushes", "[]")
                val jsonArray = JSONArray(pending)
                jsonArray.put(push)
                prefs.edit().putString("pendingPushes", jsonArray.toString()).apply()
            }
        } catch (e: Exception) {
            // Parsing or event errors only log, and the message still reaches PushMessaging below.
            println("MindboxHmsMessageService: Error sending event: ${e.message}")
        }

        scope.launch {
            try {
                PushMessaging.handleRemoteMessage(
                    applicationContext,
                    remoteMessage,
                    "main_channel",
                    "Основные",
                    NotificationManager.IMPORTANCE_HIGH,
                    MainActivity::class.java,
                    "Основные",
                    specialNavigations
                )
            } catch (e: Exception) {
                println("MindboxHmsMessageService: Error handling message: ${e.message}")
            }
        }
    }

    override fun onNewToken(token: String) {
        PushMessaging.updatePushToken(applicationContext, token, MindboxHuawei)
    }
}
