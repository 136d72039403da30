/*
 * Reports the on-screen keyboard height to JavaScript as onKeyboardHeightChange events with a
 * height in dp. startListening hangs a global layout listener on the current activity's decor
 * view, and each layout pass measures the keyboard and hands the pixels to handleKeyboardHeight,
 * which converts and filters them. lastKeyboardHeightPx holds the last reported height to suppress
 * repeats, and stopListening and teardown detach the listener and reset it.
 */
package com.ixnonex.keyboardHeight

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class KeyboardHeightModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
  private var lastKeyboardHeightPx = 0

  override fun getName() = "KeyboardHeightModule"

  @ReactMethod
  fun startListening() {
    val rootView = getRootView() ?: return
    // Removing any earlier listener first keeps a repeated startListening from stacking two
    // listeners that would both emit.
    globalLayoutListener?.let {
      rootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
    }

    globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val insets = rootView.rootWindowInsets
        if (insets != null) {
          val imeHeight = insets.getInsets(WindowInsets.Type.ime()).bottom
          // The navigation bar inset is taken off the IME inset, e.g. 1012px minus 132px gives
          // 880px, and maxOf clamps a negative difference to 0.
          val navHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom
          handleKeyboardHeight(maxOf(0, imeHeight - navHeight))
        }
      } else {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        // Below API 30 the height is the full root view height minus the visible frame height,
        // e.g. 2400px minus 1520px gives 880px.
        handleKeyboardHeight(maxOf(0, rootView.rootView.height - r.height()))
      }
    }
    rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
  }

  @ReactMethod
  fun stopListening() {
    clearListener()
  }

  override fun onCatalystInstanceDestroy() {
    clearListener()
  }

  private fun clearListener() {
    // With no stored listener the elvis return exits here, before the field and the last height
    // are reset.
    getRootView()?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener ?: return)
    globalLayoutListener = null
    lastKeyboardHeightPx = 0
  }

  private fun getRootView(): View? {
    return currentActivity?.window?.decorView
  }

  private fun handleKeyboardHeight(heightPx: Int) {
    val heightDp = pixelsToDp(heightPx)
    // Only heights above 40dp that differ from the last one are emitted, e.g. 880px at density
    // 2.75 is sent as 320.0. Heights up to 40dp, such as the bars left below API 30, mean closed.
    if (heightDp > 40 && heightPx != lastKeyboardHeightPx) {
      lastKeyboardHeightPx = heightPx
      sendEvent("onKeyboardHeightChange", Arguments.createMap().apply {
        putDouble("height", heightDp.toDouble())
      })
    } else if (heightDp <= 40 && lastKeyboardHeightPx != 0) {
      lastKeyboardHeightPx = 0
      sendEvent("onKeyboardHeightChange", Arguments.createMap().apply { putDouble("height", 0.0) })
    }
  }

  private fun pixelsToDp(pixels: Int): Float {
    val density = reactApplicationContext.resources.displayMetrics.density
    return pixels / density
  }

  private fun sendEvent(eventName: String, params: WritableMap) {
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }
}
