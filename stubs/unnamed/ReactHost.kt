// Stand-in for React Native's host and activity base classes.
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage

abstract class BaseReactNativeHost(val application: Application) {
  val reactInstanceManager by lazy { ReactInstanceManager(this) }

  abstract fun getPackages(): List<ReactPackage>

  abstract fun getJSMainModuleName(): String

  abstract fun getUseDeveloperSupport(): Boolean

  abstract val isNewArchEnabled: Boolean
  abstract val isHermesEnabled: Boolean
}

/** Starts the React context, which the manager builds only once, and tells it which activity is in front. */
open class BaseReactActivity : Activity() {
  private val manager
    get() = BaseReactApplication.instance.reactNativeHost.reactInstanceManager

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    manager.createReactContextInBackground()
  }

  /**
   * React Native's ReactActivity also reports pause and destroy to the manager and mounts a root
   * view; this class reports only resume.
   */
  override fun onResume() {
    super.onResume()
    manager.onHostResume(this)
  }
}
