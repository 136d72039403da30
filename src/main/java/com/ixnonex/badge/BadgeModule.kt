package com.ixnonex.badge

import android.content.Context

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import me.leolin.shortcutbadger.ShortcutBadger

class BadgeModule(reactContext: ReactApplicationContext)
  : ReactContextBaseJavaModule(reactContext) {

  /**
   * Only the application context is passed to ShortcutBadger, never the module or React context.
   */
  private val context: Context = reactContext.applicationContext

  override fun getName() = "BadgeModule"

  @ReactMethod
  fun setBadgeCount(count: Int) {
    try {
      // Zero and negative counts clear the badge rather than setting it.
      if (count > 0) {
        ShortcutBadger.applyCount(context, count)
      } else {
        ShortcutBadger.removeCount(context)
      }
    } catch (_: Exception) {
      // Badge errors are ignored
    }
  }
}
