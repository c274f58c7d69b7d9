/*
 * Supplies the host app's details to DeviceInfoProvider from the Context and its PackageManager.
 * The version and the build number both go through packageInfo, so a missing package makes both of
 * them null. The icon is rendered into a bitmap and returned as Base64 PNG text.
 */
package com.cyrarix.sdk.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.cyrarix.sdk.environment.DeviceInfoProvider;

import java.io.ByteArrayOutputStream;

/**
 * Name, version, build number, package and icon of the host app, from its PackageManager entry.
 */
public final class AndroidAppInfo implements DeviceInfoProvider {

    public final Context context;

    public AndroidAppInfo(Context context) {
        this.context = context;
    }

    /**
     * Flag 0 requests the basic package entry. A NameNotFoundException becomes null, which both
     * callers check.
     */
    public PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getAppName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    @Override
    public String getAppVersion() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : null;
    }

    @Override
    public String getBuildNumber() {
        PackageInfo info = packageInfo();
        // The long version code becomes text; for example, 42 gives "42".
        return info != null ? String.valueOf(info.getLongVersionCode()) : null;
    }

    @Override
    public String getBundleId() {
        return context.getPackageName();
    }

    @Override
    public String getIcon() {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // A drawable without an intrinsic size reports -1. Clamping each side to at least 1
            // keeps createBitmap from getting a zero or negative size.
            int width = Math.max(1, icon.getIntrinsicWidth());
            int height = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, width, height);
            // setBounds must come before draw, because a Drawable paints into its bounds. The
            // canvas writes into the bitmap.
            icon.draw(new Canvas(bitmap));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP keeps the Base64 text on one line. Any RuntimeException while drawing or
            // encoding yields null.
            return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
