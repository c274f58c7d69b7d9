/*
 * Turns a battery-changed intent into BatteryData: charge percent, a charging flag, temperature in
 * degrees and voltage. The no-argument read fetches the current sticky intent itself.
 */
package com.cyrarix.sdk.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.cyrarix.sdk.monitors.performance.model.BatteryData;

/**
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryDataReader {

    public final Context context;

    public BatteryDataReader(Context context) {
        // The application context is kept, so the reader does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    /**
     * An empty reading while no battery broadcast has been sent yet.
     */
    public BatteryData read() {
        // A null receiver registers nothing and only returns the sticky intent, or null if there
        // is none.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null ? read(intent) : new BatteryData();
    }

    public BatteryData read(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Percent is the level scaled to 100; for example, level 45 of scale 50 gives 90. A
        // missing level or a non-positive scale gives 0, and a full battery counts as charging.
        return new BatteryData(
                level >= 0 && scale > 0 ? level * 100f / scale : 0f,
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
                // tenths of a degree
                intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f,
                intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        );
    }
}
