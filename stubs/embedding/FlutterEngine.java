// Stands for the Flutter engine: the platform side's messenger, the Dart side's end of it, and the
// plugins attached to it.
package embedding;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import plugin.BinaryMessenger;

public final class FlutterEngine {
    private final DartMessenger platformSide = new DartMessenger();
    private final DartMessenger dartSide = new DartMessenger();
    private final FlutterPluginBinding binding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    public FlutterEngine(Context context) {
        platformSide.peer = dartSide;
        dartSide.peer = platformSide;
        binding = new FlutterPluginBinding(context.getApplicationContext(), platformSide);
    }

    /** The messenger that plugins use. */
    public BinaryMessenger getBinaryMessenger() {
        return platformSide;
    }

    /** The Dart side's end: its channels call the plugins and answer their messages. */
    public BinaryMessenger getDartSide() {
        return dartSide;
    }

    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
