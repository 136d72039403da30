// Stand-in for the Mindbox React Native SDK's push-click delivery; its short names are kept.
package com.mindboxsdk

import android.content.Intent

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

class a private constructor(private val context: ReactContext) {
  /** Emits "pushClicked" to JS when the intent was opened from a Mindbox push. */
  fun g(intent: Intent) {
    if (!intent.hasExtra("uniqueKey")) return
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("pushClicked",
        Arguments.createMap().apply {
          putString("url", intent.dataString)
          putString("payload", intent.getStringExtra("payload"))
        })
  }

  companion object b {
    fun b(context: ReactContext) = a(context)
  }
}
