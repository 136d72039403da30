/*
 * Smoke run of app start-up. It builds MainActivity from the package's own launch intent and
 * drains the main looper, so the React context posted there gets built. It then prints every
 * captured log line as tag and message. It asserts nothing; the output is the log itself.
 */
package com.ixnonex.app

import android.os.Looper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app as the launcher does, on Robolectric as its Android host, and prints what it logs.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
    Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    shadowOf(Looper.getMainLooper()).idle()
    ShadowLog.getLogs().forEach { println("${it.tag}: ${it.msg}") }
  }
}
