/*
 * Robolectric tests of the app's native side. Most tests launch MainActivity, drive a native
 * module or push service, and check what reached JS, the launcher or the notification manager. JS
 * events are read back from the "ReactNativeJS" log tag, because the event emitter logs each
 * event. Some pushes are sent before any launch, when no React context exists yet.
 */
package com.ixnonex.app

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Build
import android.os.Looper
import android.view.InsetsSource
import android.view.WindowInsets

import com.facebook.react.bridge.Promise
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.push.RemoteMessage as HmsMessage
import com.ixnonex.badge.BadgeModule
import com.ixnonex.huaweiInstallReferrer.HuaweiInstallReferrerModule
import com.ixnonex.keyboardHeight.KeyboardHeightModule
import com.ixnonex.mindbox.MindboxFirebaseMessagingService
import com.ixnonex.mindbox.MindboxHmsMessageService
import com.ixnonex.mindbox.MindboxModule

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

import unnamed.BaseReactApplication

@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Read through the static application instance on every access, so it sees the manager of the
   * app set up for the current test.
   */
  private val manager get() = BaseReactApplication.instance.reactNativeHost.reactInstanceManager

  /**
   * setup() runs create, start and resume. The idle afterwards runs the context build that
   * creation posted to the main looper, so modules exist once this returns.
   */
  private fun launch(intent: Intent? = null) =
      Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private inline fun <reified T> module() = manager.nativeModules.filterIsInstance<T>().single()

  private fun js() = ShadowLog.getLogsForTag("ReactNativeJS").map { it.msg }

  private fun firebase() = Robolectric.buildService(MindboxFirebaseMessagingService::class.java).create().get()

  /** The pushes shown, waiting for the push services' background handlers. */
  private fun notifications(count: Int): List<Notification> {
    val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
    // Polls up to 100 times at 20 ms, about 2 s in all. It then returns whatever is shown, even if
    // that is fewer than count.
    for (i in 1..100) if (shown.allNotifications.size < count) Thread.sleep(20)
    return shown.allNotifications
  }

  /** The device's launcher takes badge counts. */
  @Before
  fun addLauncher() {
    val launcher = ComponentName("launcher", "launcher.BadgeReceiver")
    shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
    shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter(BADGE_UPDATE))
  }

  /**
   * Lists badge broadcasts in the order they were sent. A missing badge_count extra shows as -1.
   */
  private fun badges() = shadowOf(app).broadcastIntents.filter { it.action == BADGE_UPDATE }.map { it.getIntExtra("badge_count", -1) }

  /**
   * Stores a rejection as "code message" text, so either outcome compares as a plain value.
   */
  private class Result : Promise {
    var value: Any? = null

    override fun resolve(value: Any?) {
      this.value = value
    }

    override fun reject(code: String, message: String?) {
      value = "$code $message"
    }
  }

  @Test
  fun startRegistersTheModules() {
    launch()
    // Four names, because the fifth and sixth packages add no module.
    assertEquals(listOf("BadgeModule", "HuaweiInstallReferrerModule", "KeyboardHeightModule", "MindboxModule"),
        manager.nativeModules.map { it.getName() })
  }

  @Test
  fun pushTapReachesJsOnceReactIsReady() {
    // No launch yet, so both pushes arrive before any React context exists.
    val service = firebase()
    service.onMessageReceived(RemoteMessage(mapOf("uniqueKey" to "a", "clickUrl" to "https://shop/a", "payload" to "p1")))
    service.onMessageReceived(RemoteMessage(mapOf("uniqueKey" to "b", "clickUrl" to "https://shop/b", "payload" to "p2")))
    // Sorting by data URL makes taps[0] the "a" push, whatever order the notifications were shown
    // in.
    val taps = notifications(2).map { shadowOf(it.contentIntent).savedIntent }.sortedBy { it.dataString }
    // The first tap starts the activity and the second arrives as a new intent. Each must produce
    // exactly one event, in that order.
    val activity = launch(taps[0])
    activity.newIntent(taps[1])
    // org.json escapes slashes, hence the \/ in the expected URLs.
    assertEquals(listOf("""pushClicked {"url":"https:\/\/shop\/a","payload":"p1"}""",
        """pushClicked {"url":"https:\/\/shop\/b","payload":"p2"}"""), js())
  }

  @Test
  fun badgeCountReachesTheLauncher() {
    launch()
    // Zero is sent rather than skipped, giving [4, 0].
    module<BadgeModule>().setBadgeCount(4)
    module<BadgeModule>().setBadgeCount(0)
    assertEquals(listOf(4, 0), badges())
  }

  @Test
  fun installReferrerIsResolvedOrRejected() {
    launch()
    val module = module<HuaweiInstallReferrerModule>()
    // The install referrer client reads this property. Clearing it in finally stops it leaking
    // into other tests and leaves the second call with no referrer.
    System.setProperty("hms.installReferrer", "utm_source=gallery")
    try {
      assertEquals("utm_source=gallery", Result().also(module::getInstallReferrer).value)
    } finally {
      System.clearProperty("hms.installReferrer")
    }
    // With the property unset, the client answers 1 and the module rejects with SETUP_ERROR.
    assertEquals("SETUP_ERROR Service unavailable", Result().also(module::getInstallReferrer).value)
  }

  private fun ime(activity: Activity, height: Int, visible: Boolean) {
    val root = activity.window.decorView
    // Makes the IME inset source a strip of the given height along the bottom of the root view,
    // full width.
    root.viewRootImpl.insetsController.state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
        .setFrame(Rect(0, root.height - height, root.width, root.height)).setVisible(visible)
    // Drops the cached insets so the next read rebuilds them from the changed state.
    ReflectionHelpers.setField(root.viewRootImpl, "mLastWindowInsets", null)
    // Nothing lays out here by itself, so the global layout pass is dispatched by hand.
    root.viewTreeObserver.dispatchOnGlobalLayout()
  }

  /**
   * xhdpi has density 2, so 600 px reads as 300 dp.
   */
  @Test
  @Config(qualifiers = "xhdpi")
  fun keyboardHeightIsSentInDp() {
    val activity = launch().get()
    val module = module<KeyboardHeightModule>()
    module.startListening()
    ime(activity, 600, true)
    ime(activity, 600, false)
    module.stopListening()
    // This change comes after stopListening and must emit nothing.
    ime(activity, 600, true)
    assertEquals(listOf("""onKeyboardHeightChange {"height":300}""", """onKeyboardHeightChange {"height":0}"""), js())

    // Below API 30 the visible frame leaves out a 48px status bar, with and then without a 600px keyboard.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
    module.startListening()
    val root = activity.window.decorView
    // The first pass hides 648 px, which is 324 dp at density 2. The second hides only 48 px and
    // must report 0.
    for (outside in listOf(48 + 600, 48)) {
      shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.height - outside)
      root.viewTreeObserver.dispatchOnGlobalLayout()
    }
    // drop(2) skips the two events from the API 30 part above.
    assertEquals(listOf("""onKeyboardHeightChange {"height":324}""", """onKeyboardHeightChange {"height":0}"""), js().drop(2))
  }

  @Test
  fun firebasePushIsShownAndSavePushesReachJs() {
    launch()
    val service = firebase()
    service.onMessageReceived(RemoteMessage(mapOf("uniqueKey" to "a", "clickUrl" to "https://shop/save", "title" to "Sale")))
    // newNotificationCounts sets the badge, so badges() is [3].
    service.onMessageReceived(RemoteMessage(mapOf("uniqueKey" to "c", "data" to """{"newNotificationCounts":3}""")))
    // Data that is not valid JSON must not stop the push from being shown.
    service.onMessageReceived(RemoteMessage(mapOf("uniqueKey" to "b", "data" to "not json")))
    assertEquals(listOf(3), badges())
    // Waits for a third push too, which the badge message must not show.
    assertEquals(listOf("main_channel", "main_channel"), notifications(3).map { it.channelId })
    val event = JSONObject(js().single().removePrefix("PushReceived "))
    assertEquals(listOf("Sale", "https://shop/save"), listOf(event.getString("title"), event.getString("url")))
  }

  @Test
  fun huaweiPushOpensItsActivityAndHandsOnTheToken() {
    val service = Robolectric.buildService(MindboxHmsMessageService::class.java).create().get()
    service.onMessageReceived(HmsMessage(mapOf("uniqueKey" to "a", "clickUrl" to "https://mindbox.ru/promo")))
    val tap = shadowOf(notifications(1).single().contentIntent).savedIntent
    assertEquals(MainActivity::class.java.name, tap.component?.className)
    service.onNewToken("token-1")
    // The token goes to the push SDK, which logs it with the provider's class name.
    assertEquals("Push token of MindboxHuawei: token-1", ShadowLog.getLogsForTag("Mindbox").last().msg)
    launch()
    // This push is also stored, so getPendingPushes returns it as the first array entry.
    service.onMessageReceived(HmsMessage(mapOf("uniqueKey" to "b", "clickUrl" to "https://shop/save")))
    val pending = JSONArray(Result().also(module<MindboxModule>()::getPendingPushes).value as String)
    assertEquals("https://shop/save", pending.getJSONObject(0).getString("url"))
  }

  @Test
  fun pendingPushesAreResolvedOnce() {
    launch()
    // This push has no uniqueKey, so the push SDK does not show it, yet it is still stored for JS.
    firebase().onMessageReceived(RemoteMessage(mapOf("clickUrl" to "https://shop/save")))
    val module = module<MindboxModule>()
    val pending = JSONArray(Result().also(module::getPendingPushes).value as String)
    assertEquals("https://shop/save", pending.getJSONObject(0).getString("url"))
    // The first call removed the stored pushes, so this one resolves the "[]" default.
    assertEquals("[]", Result().also(module::getPendingPushes).value)
  }
}

private const val BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE"
