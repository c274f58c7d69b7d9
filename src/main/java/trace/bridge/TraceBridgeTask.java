/*
 * Handles trace and network-metric calls keyed by integer handles in TraceRegistry. Kind 2 starts
 * a Trace and returns a new handle, and kind 0 applies attributes and metrics, then stops and
 * forgets that trace. Any kind not listed does the same for a NetworkMetric, also setting its HTTP
 * fields. Kind 1 toggles instrumentation, and kind 3 passes the call to TraceRegistry.handleCall.
 * Apart from kind 3, each branch catches any Exception and reports it through the completion
 * source.
 */
package trace.bridge;

import plugin.MethodCall;

import counters.CounterRegistry;

import network.NetworkMetric;

import performance.PerformanceMonitor;

import transport.EventTransport;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.gauges.GaugeManager;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Runs the trace or metric call selected by {@code kind} and completes the task source with its
 * outcome.
 */
public final class TraceBridgeTask implements Runnable {
  public final int kind;
  public final MethodCall arguments;
  public final TaskCompletionSource completion;

  public TraceBridgeTask(MethodCall arguments, TaskCompletionSource completion, int kind) {
    this.kind = kind;
    this.arguments = arguments;
    this.completion = completion;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        try {
          Integer traceHandle = (Integer) arguments.get("handle");
          // If any of the three values is missing, NullPointerException is thrown here, and the
          // catch below reports it as a task failure.
          Objects.requireNonNull(traceHandle);
          Map attributes = (Map) arguments.get("attributes");
          Objects.requireNonNull(attributes);
          Map metrics = (Map) arguments.get("metrics");
          Objects.requireNonNull(metrics);
          Trace trace = (Trace) TraceRegistry.traces.get(traceHandle);

          // An unknown handle, including one already stopped and removed, completes with a null
          // result instead of an error.
          if (trace == null) {
            completion.setResult(null);
            return;
          }
          for (String attribute : (Set<String>) attributes.keySet()) {
            String value = (String) attributes.get(attribute);
            // Null values are skipped and are not passed to the trace.
            if (value == null)
              continue;
            trace.putAttribute(attribute, value);
          }
          for (String metricName : (Set<String>) metrics.keySet()) {
            Integer value = (Integer) metrics.get(metricName);
            if (value == null)
              continue;
            trace.putMetric(metricName, value);
          }

          trace.stop();
          // Removal comes after stop, so if stopping throws, the handle stays registered and the
          // failure reaches the completion source.
          TraceRegistry.traces.remove(traceHandle);
          completion.setResult(null);
        } catch (Exception e) {
          completion.setException(e);
        }
        return;
      case 1:
        try {
          Boolean enable = (Boolean) arguments.get("enable");
          // A missing enable value is passed on as null.
          PerformanceMonitor.getInstance().setInstrumentationEnabled(enable);
          completion.setResult(null);
        } catch (Exception e) {
          completion.setException(e);
        }
        return;
      case 2:
        try {
          String name = (String) arguments.get("name");
          Objects.requireNonNull(name);

          PerformanceMonitor.getInstance();
          Trace trace =
              new Trace(name, EventTransport.getInstance(), new CounterRegistry(),
                  AppStateMonitor.getInstance(), GaugeManager.getInstance());
          trace.start();

          // The post-increment hands out the current counter value and then advances it; with
          // nextId 5, this trace gets handle 5 and the next one gets 6.
          int handle = TraceRegistry.nextId++;
          TraceRegistry.traces.put(handle, trace);
          completion.setResult(handle);
        } catch (Exception e) {
          completion.setException(e);
        }
        return;
      case 3:
        // This branch has no catch here, so any exception from handleCall propagates out of run.
        TraceRegistry.handleCall(arguments, completion);
        return;
      default:
        try {
          Integer metricHandle = (Integer) arguments.get("handle");
          Objects.requireNonNull(metricHandle);
          Map attributes = (Map) arguments.get("attributes");
          Objects.requireNonNull(attributes);

          // These four HTTP fields are optional, and each is set on the metric only when present.
          Integer httpResponseArg = (Integer) arguments.get("httpResponseCode");
          Integer requestPayloadArg = (Integer) arguments.get("requestPayloadSize");
          String responseContentTypeArg = (String) arguments.get("responseContentType");
          Integer responsePayloadArg = (Integer) arguments.get("responsePayloadSize");

          NetworkMetric metric = (NetworkMetric) TraceRegistry.metrics.get(metricHandle);

          // As with traces, an unknown handle completes with null.
          if (metric == null) {
            completion.setResult(null);
            return;
          }
          if (httpResponseArg != null)
            metric.setHttpResponseCode(httpResponseArg);
          if (requestPayloadArg != null)
            metric.setRequestPayloadSize(requestPayloadArg);
          if (responseContentTypeArg != null)
            metric.setResponseContentType(responseContentTypeArg);
          if (responsePayloadArg != null)
            metric.setResponsePayloadSize(responsePayloadArg);

          for (String attribute : (Set<String>) attributes.keySet()) {
            String value = (String) attributes.get(attribute);
            if (value == null)
              continue;
            metric.putAttribute(attribute, value);
          }

          // As in kind 0, the metric is removed only after stop returns.
          metric.stop();
          TraceRegistry.metrics.remove(metricHandle);
          completion.setResult(null);
        } catch (Exception e) {
          completion.setException(e);
        }
        return;
    }
  }
}
