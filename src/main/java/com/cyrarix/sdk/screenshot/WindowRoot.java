package com.cyrarix.sdk.screenshot;

import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * One visible window: its root view, on-screen bounds shifted to the origin, and its layout
 * params.
 */
public final class WindowRoot {

    public final View view;
    public final Rect bounds;
    public final WindowManager.LayoutParams params;

    public WindowRoot(View view, Rect bounds, WindowManager.LayoutParams params) {
        this.view = view;
        this.bounds = bounds;
        this.params = params;
    }

    public IBinder getToken() {
        // Compared by identity when pairing dialogs with their base activity window.
        return params.token;
    }

    public boolean isBaseApplication() {
        return params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
    }

    public boolean isApplication() {
        return params.type == WindowManager.LayoutParams.TYPE_APPLICATION;
    }
}
