// Stand-in for React Native's SoLoader: no native library is loaded on this JVM.
package com.facebook.soloader

import android.content.Context

object SoLoader {
  fun init(context: Context, nativeExopackage: Boolean) {}
}
