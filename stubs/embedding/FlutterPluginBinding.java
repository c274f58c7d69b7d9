// Stands for the Flutter engine's FlutterPlugin.FlutterPluginBinding: what a plugin gets on attach.
package embedding;

import android.content.Context;
import plugin.BinaryMessenger;

/**
 * Holds only the context and messenger, unlike Flutter's binding, which also gives the engine and
 * assets.
 */
public final class FlutterPluginBinding {
    private final Context applicationContext;
    private final BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = binaryMessenger;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
