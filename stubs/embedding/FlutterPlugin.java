// Stands for the Flutter engine's FlutterPlugin: a plugin the engine attaches and detaches.
package embedding;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);
}
