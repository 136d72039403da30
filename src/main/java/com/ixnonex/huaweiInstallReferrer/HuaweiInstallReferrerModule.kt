/*
 * Gives JavaScript one promise-based call that reads the install referrer string through the
 * Huawei referrer client. Each call starts a connection, and the setup callback settles the
 * promise: after a successful setup it resolves with the referrer string, otherwise it rejects
 * with SETUP_ERROR. Every branch of that callback ends the connection, so a client serves one
 * read.
 */
package com.ixnonex.huaweiInstallReferrer

import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener

class HuaweiInstallReferrerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private var referrerClient: InstallReferrerClient? = null
    private val TAG = "HuaweiInstallReferrerModule"

    override fun getName(): String {
        return "HuaweiInstallReferrerModule"
    }

    @ReactMethod
    fun getInstallReferrer(promise: Promise) {
        // Each call builds a new client and replaces the stored one; its listener keeps to its own
        // client, so a later call does not query or end it.
        referrerClient = InstallReferrerClient.newBuilder(reactApplicationContext).build()
        val client = referrerClient

        client?.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    // Setup succeeded
                    0 -> {
                        try {
                            // The referrer details are read only after a successful setup, and a
                            // null client becomes an exception so it rejects through the same
                            // catch as a failed read.
                            val response = client?.installReferrer
                                ?: throw Exception("Referrer client is null")

                            promise.resolve(response.installReferrer)
                        } catch (e: Exception) {
                            Log.e(TAG, "Error getting referrer", e)
                            // The fixed code ERROR differs from the SETUP_ERROR used when setup
                            // fails, so JS can tell a failed read from a failed connection.
                            promise.reject("ERROR", e.message)
                        } finally {
                            // Ends the connection whether the read resolved or rejected, as the
                            // setup-error branches below do.
                            client?.endConnection()
                        }
                    }
                    2 -> {
                        Log.e(TAG, "Feature not supported")
                        promise.reject("SETUP_ERROR", "Feature not supported")
                        client?.endConnection()
                    }
                    1 -> {
                        Log.e(TAG, "Service unavailable")
                        promise.reject("SETUP_ERROR", "Service unavailable")
                        client?.endConnection()
                    }
                    else -> {
                        Log.e(TAG, "Setup failed: $responseCode")
                        // Any response code other than the three handled, e.g. 3, lands here, and
                        // its number is passed through in the rejection message.
                        promise.reject("SETUP_ERROR", "Unknown response code: $responseCode")
                        client?.endConnection()
                    }
                }
            }

            // A disconnect only logs; the promise is settled only in the setup callback above.
            override fun onInstallReferrerServiceDisconnected() {
                Log.w(TAG, "Service disconnected")
            }
        })
    }
}
