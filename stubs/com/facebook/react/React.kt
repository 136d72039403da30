// Stand-in for React Native's instance manager and packages: it builds the React context with the
// host's native modules on the main looper, where React Native would load the JS bundle.
package com.facebook.react

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

import unnamed.BaseReactNativeHost

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

class ReactInstanceManager(private val host: BaseReactNativeHost) {
  interface ReactInstanceEventListener {
    fun onReactContextInitialized(context: ReactContext)
  }

  private val listeners = mutableListOf<ReactInstanceEventListener>()
  private var started = false
  private var resumedActivity: Activity? = null

  var currentReactContext: ReactContext? = null
    private set
  var nativeModules: List<NativeModule> = emptyList()
    private set

  fun addReactInstanceEventListener(listener: ReactInstanceEventListener) {
    listeners += listener
  }

  fun removeReactInstanceEventListener(listener: ReactInstanceEventListener) {
    listeners -= listener
  }

  fun onHostResume(activity: Activity) {
    resumedActivity = activity
    currentReactContext?.currentActivity = activity
  }

  /** Builds the React context once; later calls find it started and do nothing. */
  fun createReactContextInBackground() {
    if (started) return
    started = true
    // React Native builds its context on a background thread. Here the build runs on the main
    // looper, so callers only see the context after idling that looper.
    Handler(Looper.getMainLooper()).post {
      val source = if (host.getUseDeveloperSupport()) "the development server" else "the app's assets"
      Log.i(TAG, "Loading JS bundle '${host.getJSMainModuleName()}' from $source " +
          "(Hermes: ${host.isHermesEnabled}, new architecture: ${host.isNewArchEnabled})")
      val context = ReactApplicationContext(host.application)
      nativeModules = host.getPackages().flatMap { it.createNativeModules(context) }
      Log.i(TAG, "Native modules: ${nativeModules.joinToString { it.getName() }}")
      context.currentActivity = resumedActivity
      currentReactContext = context
      Log.i(TAG, "React context ready, with ${resumedActivity?.javaClass?.simpleName} in front")
      // A copy, as listeners may remove themselves.
      listeners.toList().forEach { it.onReactContextInitialized(context) }
    }
  }

  private companion object {
    const val TAG = "ReactNative"
  }
}
