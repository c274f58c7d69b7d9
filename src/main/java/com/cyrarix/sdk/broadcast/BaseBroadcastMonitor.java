package com.cyrarix.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base for monitors that listen to system broadcasts; subclasses supply the filter and handle each
 * intent.
 */
public abstract class BaseBroadcastMonitor {
    public Context context;
    public EventListener listener;

    // kept so that it can be unregistered later
    public BroadcastReceiver receiver;

    public BaseBroadcastMonitor(Context context, EventListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("CyraRix: context can't be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("CyraRix: listener can't be null");
        }
        // The application context is kept so the monitor never holds on to an Activity for its
        // whole lifetime.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = getIntentFilter();
        // Each call makes a new receiver and overwrites the field, so only the last one registered
        // can be unregistered.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (receiver != null) {
            // The receiver field is never cleared, so a repeated unregister lands in this catch.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public abstract IntentFilter getIntentFilter();

    public abstract void handleIntent(Intent intent);

}
