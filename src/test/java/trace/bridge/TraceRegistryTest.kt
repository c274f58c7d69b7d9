/*
 * Drives the TraceRegistry plugin through the firebase_performance method channel of a
 * FlutterEngine, as the Dart side would, and inspects what EventTransport records as sent. Traces
 * and HTTP metrics start under integer handles and are sent when stopped, and collection can be
 * switched off. A missing argument is answered with an error naming NullPointerException, and an
 * unhandled method with not implemented. After each test the engine is destroyed, the collection
 * flag set back to null and the shared sent list cleared.
 */
package trace.bridge

import com.google.firebase.perf.metrics.Trace
import embedding.FlutterEngine
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import performance.PerformanceMonitor
import plugin.MethodChannel
import plugin.ResultCallback
import transport.EventTransport

@RunWith(RobolectricTestRunner::class)
class TraceRegistryTest {
  /**
   * Each test gets a fresh engine with the plugin added.
   */
  private val engine = FlutterEngine(RuntimeEnvironment.getApplication()).apply { addPlugin(TraceRegistry()) }
  private val sent = EventTransport.getInstance().sent

  @After fun reset() {
    engine.destroy()
    // togglesCollection changes this flag and the transport is a shared singleton, so both are
    // reset to keep state from carrying into the next test.
    PerformanceMonitor.getInstance().setInstrumentationEnabled(null)
    sent.clear()
  }

  /** Calls the plugin from the Dart side and waits for its answer: the result, or an error or not-implemented text. */
  private fun call(method: String, arguments: Map<String, Any?>): Any? {
    val answer = CompletableFuture<Any?>()
    // Method names go out prefixed with FirebasePerformance#.
    MethodChannel(engine.dartSide, "plugins.flutter.io/firebase_performance")
        .invokeMethod("FirebasePerformance#$method", arguments, object : ResultCallback {
          override fun success(result: Any?) { answer.complete(result) }
          override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            answer.complete("error $errorCode $errorMessage")
          }
          override fun notImplemented() { answer.complete("not implemented") }
        })
    // Waits at most five seconds, so an unanswered call fails with a timeout instead of hanging.
    return answer.get(5, TimeUnit.SECONDS)
  }

  @Test fun startsTracesUnderFreshHandles() {
    val first = call("traceStart", mapOf("name" to "a")) as Int
    // Handles are consecutive: the second start gets the first handle plus one.
    assertEquals(first + 1, call("traceStart", mapOf("name" to "b")))
  }

  @Test fun stopsATraceWithItsAttributesAndMetrics() {
    val handle = call("traceStart", mapOf("name" to "load"))
    // The null-valued attribute skipped is left off the trace, and the Int metric 3 arrives as
    // Long 3.
    val stop = mapOf("handle" to handle, "attributes" to mapOf("screen" to "home", "skipped" to null),
        "metrics" to mapOf("items" to 3))
    assertEquals(null, call("traceStop", stop))
    // single() also asserts that the stop sent exactly one event.
    val trace = sent.single() as Trace
    assertEquals("load", trace.name)
    assertEquals(mapOf("screen" to "home"), trace.attributes)
    assertEquals(mapOf("items" to 3L), trace.metrics)
  }

  @Test fun stopOfAnUnknownHandleAnswersNull() {
    // Handle -1 was never handed out; both stop calls still answer null and send nothing.
    assertEquals(null, call("traceStop", mapOf("handle" to -1, "attributes" to mapOf<String, Any>(), "metrics" to mapOf<String, Any>())))
    assertEquals(null, call("httpMetricStop", mapOf("handle" to -1, "attributes" to mapOf<String, Any>())))
    assertTrue(sent.isEmpty())
  }

  @Test fun startsAndStopsAnHttpMetric() {
    val handle = call("httpMetricStart", mapOf("url" to "https://example.org/a", "httpMethod" to "POST"))
    val stop = mapOf("handle" to handle, "attributes" to mapOf("api" to "v1"), "httpResponseCode" to 201,
        "requestPayloadSize" to 10, "responseContentType" to "text/plain", "responsePayloadSize" to 20)
    assertEquals(null, call("httpMetricStop", stop))
    // The metric is checked through its text form, which must hold the method and url, the
    // response code, both payload sizes with the content type, and the attributes.
    val metric = sent.single().toString()
    for (part in listOf("http POST https://example.org/a", "response code 201", "request 10 bytes",
        "response 20 bytes text/plain", "attributes {api=v1}")) {
      assertTrue(metric, metric.contains(part))
    }
  }

  @Test fun togglesCollection() {
    val noAttributes = mapOf("attributes" to mapOf<String, Any>(), "metrics" to mapOf<String, Any>())
    assertEquals(null, call("setPerformanceCollectionEnabled", mapOf("enable" to false)))
    // A trace started and stopped while collection is off sends nothing; the same steps after
    // switching it back on send one trace.
    call("traceStop", noAttributes + ("handle" to call("traceStart", mapOf("name" to "off"))))
    assertTrue(sent.isEmpty())
    assertEquals(null, call("setPerformanceCollectionEnabled", mapOf("enable" to true)))
    call("traceStop", noAttributes + ("handle" to call("traceStart", mapOf("name" to "on"))))
    assertEquals("on", (sent.single() as Trace).name)
  }

  @Test fun answersAnErrorForAMissingArgument() {
    // Each call leaves out one argument the method reads (name, attributes, httpMethod, handle),
    // and the error text is the NullPointerException's class name.
    val npe = "error firebase_performance java.lang.NullPointerException"
    assertEquals(npe, call("traceStart", mapOf()))
    assertEquals(npe, call("traceStop", mapOf("handle" to 0, "metrics" to mapOf<String, Any>())))
    assertEquals(npe, call("httpMetricStart", mapOf("url" to "https://example.org/")))
    assertEquals(npe, call("httpMetricStop", mapOf("attributes" to mapOf<String, Any>())))
  }

  @Test fun answersNotImplementedForAnotherMethod() {
    // The plugin does not answer isPerformanceCollectionEnabled.
    assertEquals("not implemented", call("isPerformanceCollectionEnabled", mapOf()))
  }
}
