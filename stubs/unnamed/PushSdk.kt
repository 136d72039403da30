// Stand-in for the Mindbox push SDK. Its server is not rebuilt: what the SDK would send it is
// logged with the tag "Mindbox".
package unnamed

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** A push provider, which reads the data of its own kind of message. */
interface PushService {
  /** The message's data, or null when the message is not of this provider. */
  fun dataOf(message: Any): Map<String, String>?
}

class PushSdk {
  var services: List<PushService> = emptyList()
    private set

  fun initPushServices(context: Context, services: List<PushService>) {
    this.services = services
    Log.i(TAG, "Push services: ${services.joinToString { it::class.simpleName.orEmpty() }}")
  }

  fun processIntent(context: Context, intent: Intent) {
    intent.getStringExtra("uniqueKey")?.let { Log.i(TAG, "Push clicked: $it") }
  }

  fun onNewIntent(intent: Intent?) {
    intent?.data?.let { Log.i(TAG, "Opened with $it") }
  }

  companion object {
    val instance = PushSdk()
  }
}

object PushMessaging {
  /** Shows a Mindbox push (one whose data has a "uniqueKey"); false for any other message. */
  fun handleRemoteMessage(
      context: Context,
      message: Any,
      channelId: String,
      channelName: String,
      importance: Int,
      defaultActivity: Class<out Activity>,
      channelDescription: String,
      activities: Map<String, Class<out Activity>>
  ): Boolean {
    val data = PushSdk.instance.services.firstNotNullOfOrNull { it.dataOf(message) } ?: return false
    val key = data["uniqueKey"] ?: return false
    val url = data["clickUrl"].orEmpty()
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(
        NotificationChannel(channelId, channelName, importance).apply { description = channelDescription })
    val activity = activities.entries.firstOrNull { url.startsWith(it.key) }?.value ?: defaultActivity
    val tap = Intent(context, activity)
        .setData(url.takeIf { it.isNotEmpty() }?.let(Uri::parse))
        .putExtra("uniqueKey", key)
        .putExtra("payload", data["payload"])
    val notification = Notification.Builder(context, channelId)
        .setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle(data["title"])
        .setContentText(data["message"])
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(context, key.hashCode(), tap,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        .build()
    manager.notify(key.hashCode(), notification)
    return true
  }

  fun updatePushToken(context: Context, token: String, service: PushService) {
    Log.i(TAG, "Push token of ${service::class.simpleName}: $token")
  }
}

private const val TAG = "Mindbox"
