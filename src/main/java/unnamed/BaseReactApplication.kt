/*
 * Stores the running Application in a static field during onCreate, so code without a Context can
 * reach the React Native host.
 */
package unnamed

import android.app.Application

/** The app's base Application: it owns the React Native host and is reachable from anywhere. */
abstract class BaseReactApplication : Application() {
  abstract val reactNativeHost: BaseReactNativeHost

  override fun onCreate() {
    super.onCreate()
    instance = this
  }

  companion object {
    lateinit var instance: BaseReactApplication
  }
}
