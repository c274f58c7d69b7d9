package example.flutter;

import app.referrer.InstallReferrerPlugin;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import embedding.FlutterEngine;
import example.app.ExampleApplication;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import plugin.MethodChannel;
import plugin.ResultCallback;
import trace.bridge.TraceRegistry;

/**
 * The Flutter host's part: attaches the plugins to the engine stand-in and reads the Dart side's
 * calls from standard input, one a line: {@code <channel> <method> [<json-args>]}; prints each reply.
 * The host app is the example app, so the SDK runs beside the plugins and its Flutter events reach the
 * frontend named by -DCYRARIX_API_HOST.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class FlutterConsole {
    private static final ObjectMapper JSON = new ObjectMapper();

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(FlutterConsole.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws IOException {
        // As in ExampleApp: frames follow the main looper's clock, so the performance monitor's frame counter ends.
        ShadowChoreographer.setPaused(true);
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.addPlugin(new InstallReferrerPlugin());
        engine.addPlugin(new com.cyrarix.flutter.event.FlutterEventPlugin());
        engine.addPlugin(new TraceRegistry());
        System.out.println("Dart side: <channel> <method> [<json-args>], one a line; end of input ends it");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) continue;
            if (parts.length < 2) {
                System.out.println("usage: <channel> <method> [<json-args>]");
                continue;
            }
            Object arguments;
            try {
                arguments = parts.length > 2 ? JSON.readValue(parts[2], Object.class) : null;
            } catch (JsonProcessingException e) {
                System.out.println("bad json: " + e.getOriginalMessage());
                continue;
            }
            new MethodChannel(engine.getDartSide(), parts[0]).invokeMethod(parts[1], arguments, new ResultCallback() {
                @Override
                public void success(Object result) {
                    System.out.println("success: " + text(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println("error: " + errorCode + " " + errorMessage + " " + text(errorDetails));
                }

                @Override
                public void notImplemented() {
                    System.out.println("not implemented");
                }
            });
        }
        engine.destroy();
    }

    private static String text(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            return String.valueOf(value);
        }
    }
}
