package com.cyrarix.flutter.event;

import com.cyrarix.flutter.event.http.HttpRequestEventHandler;
import com.cyrarix.flutter.event.http.HttpResponseEventHandler;
import com.cyrarix.flutter.event.log.LogEventHandler;

import embedding.FlutterPlugin;
import embedding.FlutterPluginBinding;
import plugin.MethodCall;
import plugin.MethodCallHandler;
import plugin.MethodChannel;
import plugin.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the method channel of the SDK's Flutter side: each call goes to the handler whose eventName()
 * is the call's method, and is answered with null once handled; a method with no handler is not
 * implemented.
 */
public final class FlutterEventPlugin implements FlutterPlugin, MethodCallHandler {
    /** The channel name must match the name used on the Dart side. */
    public static final String CHANNEL = "cyrarix_flutter";

    private final Map<String, EventHandler> handlers = new HashMap<>();
    private MethodChannel channel;

    public FlutterEventPlugin() {
        for (EventHandler handler : new EventHandler[]{
                new LogEventHandler(), new HttpRequestEventHandler(), new HttpResponseEventHandler()}) {
            handlers.put(handler.eventName(), handler);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, ResultCallback result) {
        EventHandler handler = handlers.get(call.method);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.handle(call);
        result.success(null);
    }
}
