/*
 * Handles Firebase push messages in two stages. A data-only message whose data JSON has
 * newNotificationCounts sets the launcher badge and stops there. Otherwise, when clickUrl or
 * payload contains save, a push record is emitted to JS as PushReceived and appended to a
 * pendingPushes array in shared preferences. Every message that did not return early is then
 * passed to PushMessaging on a coroutine tied to the service's life, and new tokens go to
 * PushMessaging with MindboxFirebase.
 */
package com.ixnonex.mindbox

import android.app.NotificationManager
import android.content.Context

import cloud.mindbox.mindbox_firebase.MindboxFirebase

import com.facebook.react.bridge.Arguments
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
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

class MindboxFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later messages, and
     * Dispatchers.IO runs the handling off the calling thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            val dataString = remoteMessage.data["data"]
            val dataJson = dataString?.let { JSONObject(it) }

            // A null notification is required, so a count that arrives with a visible notification
            // falls through to normal handling; unlike BadgeModule, a count of 0 goes to
            // applyCount, not removeCount.
            if (dataJson != null && dataJson.has("newNotificationCounts") && remoteMessage.notification == null) {
                val count = dataJson.getInt("newNotificationCounts")
                ShortcutBadger.applyCount(applicationContext, count)
                return
            }

            val url = remoteMessage.data["clickUrl"] ?: ""
            val payload = remoteMessage.data["payload"] ?: ""

            // A plain substring test, so a url or payload with save anywhere in it, e.g. a path
            // ending in /saved, counts.
            if (url.contains("save") || payload.contains("save")) {
                val params = Arguments.createMap()
                params.putString("title", remoteMessage.notification?.title
                    ?: remoteMessage.data["title"].orEmpty())
                params.putString("text", remoteMessage.notification?.body
                    ?: remoteMessage.data["message"].orEmpty())
                params.putString("id", UUID.randomUUID().toString())
                params.putString("payload", payload)
                params.putString("url", url)

                // Read before the map is handed to JS, which consumes it.
                val push = JSONObject(params.toHashMap())
                MindboxModule.sendEvent("PushReceived", params)

                val prefs = getSharedPreferences("MindboxPrefs", Context.MODE_PRIVATE)
                // Stored pushes start from an empty JSON array when nothing is saved yet, and
                // apply writes the extended array asynchronously.
                val pending = prefs.getString("pendingPushes", "[]")
                val jsonArray = JSONArray(pending)
                jsonArray.put(push)
                prefs.edit().putString("pendingPushes", jsonArray.toString()).apply()
            }
        } catch (e: Exception) {
            // A malformed data JSON or a failing event only logs here; the message still goes on
            // to PushMessaging below.
            println("MindboxFirebaseMessagingService: Error sending event: ${e.message}")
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
                    emptyMap()
                )
            } catch (e: Exception) {
                println("MindboxFirebaseMessagingService: Error handling message: ${e.message}")
            }
        }
    }

    override fun onNewToken(token: String) {
        PushMessaging.updatePushToken(applicationContext, token, MindboxFirebase)
    }
}
