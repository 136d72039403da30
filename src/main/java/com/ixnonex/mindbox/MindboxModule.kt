/*
 * Passes Mindbox push data between native code and JS. getPendingPushes hands JS the pushes stored
 * in shared preferences and then removes them. The companion keeps the React context of the most
 * recently built module, so native push code can emit events without holding a module instance.
 */
package com.ixnonex.mindbox

import android.content.Context

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class MindboxModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  init {
    // Each new module overwrites the shared context, so sendEvent always targets the latest React
    // context. Nothing here clears it afterwards.
    context = reactContext
  }

  override fun getName() = "MindboxModule"

  /** Resolves the "save" pushes that the push services stored as a JSON array text, and clears them. */
  @ReactMethod
  fun getPendingPushes(promise: Promise) {
    val prefs = reactApplicationContext.getSharedPreferences("MindboxPrefs", Context.MODE_PRIVATE)
    // With nothing stored, the "[]" default is resolved, so JS always receives JSON array text. A
    // second call right after a first resolves "[]".
    promise.resolve(prefs.getString("pendingPushes", "[]"))
    prefs.edit().remove("pendingPushes").apply()
  }

  companion object {
    private var context: ReactApplicationContext? = null

    /** Emits to JS through the newest module's context; does nothing while no React context is up. */
    fun sendEvent(eventName: String, params: WritableMap) {
      context?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, params)
    }
  }
}
