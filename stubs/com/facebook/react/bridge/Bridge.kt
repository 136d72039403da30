// Stand-in for React Native's Java bridge (its JS engine and native libraries can't run on this
// JVM): the members this app calls, with no JS side behind them.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import org.json.JSONObject

interface NativeModule {
  fun getName(): String
}

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

/** What JS awaits from a @ReactMethod. */
interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?)
}

/**
 * getJSModule creates a new instance through the no-argument constructor on every call, whereas
 * React Native returns a proxy from its JS module registry.
 */
open class ReactContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null

  fun hasCurrentActivity() = currentActivity != null

  /** A JS module's Java face; its calls are logged, as no JS runs here. */
  fun <T> getJSModule(module: Class<T>): T = module.getDeclaredConstructor().newInstance()
}

class ReactApplicationContext(base: Context) : ReactContext(base)

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
  val currentActivity: Activity?
    get() = reactApplicationContext.currentActivity

  open fun onCatalystInstanceDestroy() {}
}

/** Values for JS. Handing the map to JS consumes it, as React Native does; it can't be read after. */
class WritableMap {
  private val values = LinkedHashMap<String, Any?>()
  private var consumed = false

  fun putString(key: String, value: String?) {
    values[key] = value
  }

  fun putDouble(key: String, value: Double) {
    values[key] = value
  }

  fun toHashMap() = HashMap(read())

  /** The map as JSON text, as it reaches JS. */
  override fun toString() = JSONObject(read() as Map<*, *>).toString()

  internal fun consume() {
    consumed = true
  }

  private fun read(): Map<String, Any?> {
    check(!consumed) { "Map already consumed" }
    return values
  }
}

object Arguments {
  fun createMap() = WritableMap()
}
