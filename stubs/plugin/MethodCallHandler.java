// Stands for the Flutter engine's MethodChannel.MethodCallHandler.
package plugin;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, ResultCallback result);
}
