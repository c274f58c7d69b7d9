package com.cyrarix.flutter.event.http;

import M3.t_2;

import com.cyrarix.flutter.event.EventHandler;

import java.util.Map;

public final class HttpResponseEventHandler extends EventHandler {

    @Override
    public void handle(t_2 event) {
        // event.b must be a map; any other non-null payload throws ClassCastException here.
        FlutterHttpTracker.trackResponse((Map<String, Object>) event.b);
    }

    @Override
    public String eventName() {
        return "http-response";
    }
}
