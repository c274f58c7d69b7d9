/*
 * Bridges a Flutter method channel to performance monitoring: attaching creates the channel and a
 * single-thread executor, each call name becomes a task kind run there, and a TaskCompletionSource
 * carries the task's value or exception back to the channel's result.
 */
package trace.bridge;

import com.google.android.gms.tasks.TaskCompletionSource;
import counters.CounterRegistry;
import embedding.FlutterPlugin;
import embedding.FlutterPluginBinding;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import network.NetworkMetric;
import plugin.MethodCall;
import plugin.MethodCallHandler;
import plugin.MethodChannel;
import plugin.ResultCallback;
import transport.EventTransport;

/**
 * The performance plugin: runs each call of its channel as a {@link TraceBridgeTask} on its executor
 * and answers on that thread when the task completes. Started traces and HTTP metrics stay under their handles
 * until they are stopped.
 */
public final class TraceRegistry implements FlutterPlugin, MethodCallHandler {
  /**
   * Static, so handles outlive one engine attachment and are shared by every instance of the
   * plugin.
   */
  static final HandleMap traces = new HandleMap();
  static final HandleMap metrics = new HandleMap();
  /**
   * Handles are this counter's value before the increment, so the first handle is 0.
   */
  static int nextId;

  private MethodChannel channel;
  private ExecutorService executor;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    executor = Executors.newSingleThreadExecutor();
    channel = new MethodChannel(binding.getBinaryMessenger(), "plugins.flutter.io/firebase_performance");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // The handler is removed first so no new call is queued; shutdown still lets queued tasks
    // finish.
    channel.setMethodCallHandler(null);
    executor.shutdown();
  }

  @Override
  public void onMethodCall(MethodCall call, ResultCallback result) {
    int kind;
    // Known method names become a kind for TraceBridgeTask; any other name is answered
    // notImplemented at once, without using the executor.
    switch (call.method) {
      case "FirebasePerformance#traceStop": kind = 0; break;
      case "FirebasePerformance#setPerformanceCollectionEnabled": kind = 1; break;
      case "FirebasePerformance#traceStart": kind = 2; break;
      case "FirebasePerformance#httpMetricStart": kind = 3; break;
      case "FirebasePerformance#httpMetricStop": kind = 4; break;
      default:
        result.notImplemented();
        return;
    }
    TaskCompletionSource<Object> completion = new TaskCompletionSource<>();
    // Running the listener directly sends the answer on the thread that completes the task, the
    // executor's.
    completion.getTask().addOnCompleteListener(Runnable::run, task -> {
      // A failure is reported under the fixed code firebase_performance, with the exception's text
      // as message and no details.
      if (task.isSuccessful()) result.success(task.getResult());
      else result.error("firebase_performance", String.valueOf(task.getException()), null);
    });
    executor.execute(new TraceBridgeTask(call, completion, kind));
  }

  /** Starts an HTTP metric for {@code url} and {@code httpMethod}; the task's result is its handle. */
  static void handleCall(MethodCall arguments, TaskCompletionSource completion) {
    // A missing argument throws NullPointerException and a non-string ClassCastException; either
    // fails the task instead of escaping the executor thread.
    try {
      String url = (String) arguments.get("url");
      Objects.requireNonNull(url);
      String httpMethod = (String) arguments.get("httpMethod");
      Objects.requireNonNull(httpMethod);
      NetworkMetric metric = new NetworkMetric(url, httpMethod, EventTransport.getInstance(), new CounterRegistry());
      metric.start();
      // The handle is taken only after start succeeds, so a failed start uses up no number.
      int handle = nextId++;
      metrics.put(handle, metric);
      completion.setResult(handle);
    } catch (Exception e) {
      completion.setException(e);
    }
  }
}
