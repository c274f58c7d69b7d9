package com.cyrarix.flutter.event.http;

import plugin.MethodCall;

import com.cyrarix.flutter.event.EventHandler;

import java.util.Map;

public final class HttpResponseEventHandler extends EventHandler {

    @Override
    public void handle(MethodCall event) {
        // event.arguments must be a map; any other non-null payload throws ClassCastException here.
        FlutterHttpTracker.trackResponse((Map<String, Object>) event.arguments);
    }

    @Override
    public String eventName() {
        return "http-response";
    }
}
