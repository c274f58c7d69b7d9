/*
 * Turns the outcome of the install referrer connection into exactly one reply on the result
 * callback. A failed setup or a disconnect becomes an error carrying a code name, and a successful
 * setup becomes a map of the referrer details. On success the details are read through the
 * plugin's client, so that client must be non-null when setup reports OK.
 */
package app.referrer

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import plugin.ResultCallback

/** Answers one getInstallReferrer call once the plugin's client has tried to connect. */
class ReferrerStartListener(private val plugin: InstallReferrerPlugin, private val result: ResultCallback) :
    InstallReferrerStateListener {
  override fun onInstallReferrerSetupFinished(responseCode: Int) {
    if (responseCode != InstallReferrerResponse.OK) {
      // The three known failure codes map to their constant names, and any other non-OK code
      // becomes UNKNOWN_ERROR.
      val code = when (responseCode) {
        InstallReferrerResponse.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        InstallReferrerResponse.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        else -> "UNKNOWN_ERROR"
      }
      result.error(code, "Install referrer service setup failed: $code", null)
      return
    }
    // The !! throws if the plugin holds no client at this point.
    val details = InstallReferrerPlugin.getInstallReferrerClient(plugin)!!.installReferrer
    result.success(mapOf(
        "installReferrer" to details.installReferrer,
        "referrerClickTimestampSeconds" to details.referrerClickTimestampSeconds,
        "installBeginTimestampSeconds" to details.installBeginTimestampSeconds,
        "googlePlayInstantParam" to details.googlePlayInstantParam))
  }

  /**
   * Answers with the code SERVICE_DISCONNECTED on the same callback that setup uses.
   */
  override fun onInstallReferrerServiceDisconnected() {
    result.error("SERVICE_DISCONNECTED", "Install referrer service disconnected", null)
  }
}
