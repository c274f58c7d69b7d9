/*
 * Reports which app framework hosts the SDK by asking two probes in turn. Flutter wins if both
 * answer yes, then React Native, otherwise the answer is "native". The probes run again on every
 * getName call, with no caching.
 */
package com.cyrarix.sdk.platform;

public class PlatformDetector implements Platform {

    public final Probe flutterProbe;
    public final Probe reactProbe;

    public PlatformDetector(Probe flutterProbe, Probe reactProbe) {
        this.flutterProbe = flutterProbe;
        this.reactProbe = reactProbe;
    }

    @Override
    public String getName() {
        if (flutterProbe.isAvailable()) {
            return "flutter";
        } else if (reactProbe.isAvailable()) {
            return "ReactNative";
        } else {
            return "native";
        }
    }

    public static Probe createFlutterProbe() {
        return new Probe() {
            @Override
            public boolean isAvailable() {
                boolean detected = false;
                try {
                    // Passing false loads the class without running its static initializers; the
                    // class loader is the one that loaded this probe.
                    Class.forName("io.flutter.app.FlutterApplication", false, getClass().getClassLoader());
                    // Reached only if the lookup succeeded; a missing class or a failed link
                    // leaves detected false.
                    detected = true;
                } catch (NoClassDefFoundError | ClassNotFoundException ignore) {
                }
                return detected;
            }
        };
    }

    // Detects React Native by looking up its application class without initializing it.
    public static Probe createReactProbe() {
        return new Probe() {
            @Override
            public boolean isAvailable() {
                boolean detected = false;
                try {
                    Class.forName("com.facebook.react.ReactApplication", false, getClass().getClassLoader());
                    detected = true;
                } catch (NoClassDefFoundError | ClassNotFoundException ignore) {
                }
                return detected;
            }
        };
    }

    /**
     * Any check can be supplied to the constructor; the static factories build the class-lookup
     * ones.
     */
    public interface Probe {
        boolean isAvailable();
    }
}
