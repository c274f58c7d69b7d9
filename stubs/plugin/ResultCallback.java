// Stands for the Flutter engine's MethodChannel.Result: the one answer to a method call.
package plugin;

public interface ResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
