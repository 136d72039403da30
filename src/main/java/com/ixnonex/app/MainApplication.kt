/*
 * Configures the React Native host, then starts native library loading and push services when the
 * process starts. The host's package list holds the autolinked packages followed by six extra
 * packages in a fixed order. The JS entry module is index, developer support and the new
 * architecture are off, and Hermes is on. onCreate calls super.onCreate, initializes SoLoader,
 * then registers the Huawei and Firebase push services with PushSdk.
 */
package com.ixnonex.app

import cloud.mindbox.mindbox_firebase.MindboxFirebase
import cloud.mindbox.mindbox_huawei.MindboxHuawei

import com.facebook.react.ReactPackage
import com.facebook.soloader.SoLoader

import unnamed.AutolinkedPackageList
import unnamed.BaseReactApplication
import unnamed.BaseReactNativeHost
import unnamed.FifthExtraPackage
import unnamed.FirstExtraPackage
import unnamed.FourthExtraPackage
import unnamed.PushSdk
import unnamed.PushService
import unnamed.SecondExtraPackage
import unnamed.SixthExtraPackage
import unnamed.ThirdExtraPackage

class MainApplication : BaseReactApplication() {

  override val reactNativeHost: BaseReactNativeHost =
      object : BaseReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> {
          // toMutableList copies the autolinked list so the extra packages can be appended after
          // it.
          return AutolinkedPackageList(this).packages.toMutableList().apply {
              add(FirstExtraPackage())
              add(SecondExtraPackage())
              add(ThirdExtraPackage())
              add(FourthExtraPackage())
              add(FifthExtraPackage())
              add(SixthExtraPackage())
          }
        }

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, false)
    PushSdk.instance.initPushServices(
        this,
        listOf<PushService>(
            MindboxHuawei,
            MindboxFirebase
        )
    )
  }
}
