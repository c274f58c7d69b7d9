// Stands for Firebase Performance's AppStateMonitor, which a trace is built with; nothing here asks
// it for the app's state.
package com.google.firebase.perf.application;

public final class AppStateMonitor {
    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }
}
