/*
 * Routes each launch or new intent to the push SDK and, once a React context exists, to the
 * manager obtained from it. onCreate handles the starting intent before super.onCreate. It then
 * either uses the current React context at once or registers a listener that runs when the context
 * is initialized. When the context is ready, the current activity's intent goes through
 * handleIntent again, including both PushSdk calls.
 */
package com.ixnonex.app

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext

import unnamed.BaseReactActivity
import unnamed.BaseReactApplication
import unnamed.PushSdk

class MainActivity : BaseReactActivity() {
    /**
     * Stays null until handleReactContext runs; before that, handleIntent only reaches PushSdk.
     */
    private var mindboxManager: com.mindboxsdk.a? = null

    private fun handleReactContext(context: ReactContext) {
        // Initialize mindboxManager after React Context is ready
        mindboxManager = com.mindboxsdk.a.b.b(context)
        // When the lookup yields null, no intent is replayed.
        if (mindboxManager == null) return
        if (context.hasCurrentActivity()) {
            context.currentActivity?.intent?.let { handleIntent(context, it) }
        }
    }

    private fun handleIntent(context: Context, intent: Intent) {
        mindboxManager?.g(intent)
        PushSdk.instance.processIntent(context, intent)
        PushSdk.instance.onNewIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent?.let { handleIntent(this, it) }
        super.onCreate(savedInstanceState)

        // Without a React host or instance manager, the activity returns here and never obtains
        // the manager.
        val reactInstanceManager = BaseReactApplication.instance.reactNativeHost?.reactInstanceManager ?: return

        val reactContext = reactInstanceManager.currentReactContext
        if (reactContext != null) {
            handleReactContext(reactContext)
        } else {
            // Wait for the React context to be initialized
            reactInstanceManager.addReactInstanceEventListener(object :
                ReactInstanceManager.ReactInstanceEventListener {
                override fun onReactContextInitialized(context: ReactContext) {
                    handleReactContext(context)
                    // Removing itself makes the listener act only once, on the first context
                    // initialized.
                    reactInstanceManager.removeReactInstanceEventListener(this)
                }
            })
        }
    }

    override fun onNewIntent(intent: Intent?) {
        intent?.let { handleIntent(this, it) }
        super.onNewIntent(intent)
    }
}
