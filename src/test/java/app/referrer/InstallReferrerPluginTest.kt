/*
 * Tests the install_referrer plugin by calling its method channel from the engine's Dart side;
 * each test sets the referrer through the system property named by
 * InstallReferrerClient.REFERRER_SETTING, and the plugin answers a map of details, an error code
 * or notImplemented.
 */
package app.referrer

import com.android.installreferrer.api.InstallReferrerClient
import embedding.FlutterEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plugin.MethodChannel
import plugin.ResultCallback

@RunWith(RobolectricTestRunner::class)
class InstallReferrerPluginTest {
  private val plugin = InstallReferrerPlugin()
  /**
   * A var so a test can destroy the engine and attach the same plugin to a new one.
   */
  private var engine = FlutterEngine(RuntimeEnvironment.getApplication()).apply { addPlugin(plugin) }

  @After fun clearSetting() {
    // System properties last for the whole JVM, so each test's referrer is cleared after it.
    System.clearProperty(InstallReferrerClient.REFERRER_SETTING)
  }

  /** Calls the plugin from the Dart side and gives its answer as text or the map it returned. */
  private fun call(method: String): Any? {
    // Starts as text so a call that never answers is told apart from a success carrying null.
    var answer: Any? = "no answer"
    MethodChannel(engine.dartSide, "install_referrer").invokeMethod(method, null, object : ResultCallback {
      override fun success(result: Any?) { answer = result }
      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
      override fun notImplemented() { answer = "not implemented" }
    })
    return answer
  }

  @Test fun answersTheReferrerDetails() {
    System.setProperty(InstallReferrerClient.REFERRER_SETTING, "utm_source=test")
    val details = call("getInstallReferrer") as Map<*, *>
    assertEquals("utm_source=test", details["installReferrer"])
    assertEquals(false, details["googlePlayInstantParam"])
  }

  @Test fun answersAnErrorWhileTheServiceIsUnavailableAndEveryLaterCall() {
    assertEquals("error SERVICE_UNAVAILABLE", call("getInstallReferrer"))
    System.setProperty(InstallReferrerClient.REFERRER_SETTING, "utm_source=later")
    // A failure is not kept: once the property is set, every later call answers the new referrer.
    assertEquals("utm_source=later", (call("getInstallReferrer") as Map<*, *>)["installReferrer"])
    assertEquals("utm_source=later", (call("getInstallReferrer") as Map<*, *>)["installReferrer"])
  }

  @Test fun answersTheReferrerAgainAfterTheEngineDetachesAndReattaches() {
    System.setProperty(InstallReferrerClient.REFERRER_SETTING, "utm_source=test")
    // This call runs before the detach, so the check after reattaching shows the plugin answers
    // again.
    call("getInstallReferrer")
    engine.destroy()
    engine = FlutterEngine(RuntimeEnvironment.getApplication()).apply { addPlugin(plugin) }
    assertEquals("utm_source=test", (call("getInstallReferrer") as Map<*, *>)["installReferrer"])
  }

  @Test fun answersNotImplementedForAnUnknownMethod() {
    assertEquals("not implemented", call("getReferrerUrl"))
  }
}
