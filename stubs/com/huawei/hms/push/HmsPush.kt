// Stand-in for Huawei Push Kit's service and message; Huawei's push service is not here.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent

open class HmsMessageService : Service() {
  override fun onBind(intent: Intent?) = null

  open fun onMessageReceived(remoteMessage: RemoteMessage) {}

  open fun onNewToken(token: String) {}
}

class RemoteMessage(val dataOfMap: Map<String, String>, val notification: Notification? = null) {
  class Notification(val title: String?, val body: String?)
}
