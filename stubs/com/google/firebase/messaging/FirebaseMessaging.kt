// Stand-in for Firebase Cloud Messaging's service and message; Google's push service is not here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent

open class FirebaseMessagingService : Service() {
  override fun onBind(intent: Intent?) = null

  open fun onMessageReceived(remoteMessage: RemoteMessage) {}

  open fun onNewToken(token: String) {}
}

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
  class Notification(val title: String?, val body: String?)
}
