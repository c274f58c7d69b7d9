/*
 * Registers, through the base monitor, for ACTION_BATTERY_CHANGED broadcasts. It passes each one
 * to the listener after the shared reader converts it.
 */
package com.cyrarix.sdk.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyrarix.sdk.broadcast.BaseBroadcastMonitor;
import com.cyrarix.sdk.broadcast.EventListener;

/**
 * Hands each battery broadcast to the listener as a BatteryData.
 */
public class BatteryBroadcastMonitor extends BaseBroadcastMonitor {

    public final BatteryDataReader reader;

    public BatteryBroadcastMonitor(Context context, EventListener listener, BatteryDataReader reader) {
        super(context, listener);
        this.reader = reader;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    public void handleIntent(Intent intent) {
        // The intent overload is used rather than read(), so the data comes from the broadcast
        // that was just received.
        listener.onEvent(reader.read(intent));
    }
}
