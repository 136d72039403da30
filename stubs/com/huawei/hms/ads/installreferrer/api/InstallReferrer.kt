// Stand-in for AppGallery's install referrer service. The referrer that the store recorded is the
// system property "hms.installReferrer"; unset, the service is unavailable, as on a device without
// AppGallery.
package com.huawei.hms.ads.installreferrer.api

import android.content.Context

interface InstallReferrerStateListener {
  fun onInstallReferrerSetupFinished(responseCode: Int)

  fun onInstallReferrerServiceDisconnected()
}

class ReferrerDetails(val installReferrer: String)

class InstallReferrerClient private constructor() {
  val installReferrer: ReferrerDetails
    get() = ReferrerDetails(System.getProperty(PROPERTY) ?: throw IllegalStateException("Not connected"))

  /** Answers 0 (OK) when the store recorded a referrer, else 1 (service unavailable). */
  fun startConnection(listener: InstallReferrerStateListener) {
    // The real client binds to the store's service and answers later; this one calls the listener
    // at once.
    listener.onInstallReferrerSetupFinished(if (System.getProperty(PROPERTY) == null) 1 else 0)
  }

  fun endConnection() {}

  class Builder {
    fun build() = InstallReferrerClient()
  }

  companion object {
    private const val PROPERTY = "hms.installReferrer"

    fun newBuilder(context: Context) = Builder()
  }
}
