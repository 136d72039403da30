package com.ixnonex.badge

import android.content.Context

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import unnamed.BadgeCounter

class BadgeModule(reactContext: ReactApplicationContext)
  : ReactContextBaseJavaModule(reactContext) {

  /**
   * Only the application context is passed to BadgeCounter, never the module or React context.
   */
  private val context: Context = reactContext.applicationContext

  override fun getName() = "BadgeModule"

  @ReactMethod
  fun setBadgeCount(count: Int) {
    try {
      // Zero and negative counts clear the badge rather than setting it.
      if (count > 0) {
        BadgeCounter.applyCount(context, count)
      } else {
        BadgeCounter.removeCount(context)
      }
    } catch (_: Exception) {
      // Badge errors are ignored
    }
  }
}
