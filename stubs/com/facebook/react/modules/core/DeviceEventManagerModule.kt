// Stand-in for React Native's device event emitter: no JS runs here, so each event is logged with
// the tag that React Native gives JS's own log.
package com.facebook.react.modules.core

import android.util.Log

import com.facebook.react.bridge.WritableMap

class DeviceEventManagerModule {
  class RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?) {
      Log.i("ReactNativeJS", "$eventName $data")
      (data as? WritableMap)?.consume()
    }
  }
}
