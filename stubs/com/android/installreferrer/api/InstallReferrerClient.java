// Stands for Play Install Referrer's InstallReferrerClient: a connection to Play Store's install-referrer
// service, which cannot run here. The service is reachable only when the setting (system property)
// "install.referrer" holds the app's referrer; the install began at the app's first install time, and
// no ad click is recorded. Without the setting the service is unavailable, as on a device without
// Play Store.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;

public final class InstallReferrerClient {
    public static final String REFERRER_SETTING = "install.referrer";

    /** Response codes of a connection attempt. */
    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;

        private InstallReferrerResponse() {
        }
    }

    private enum State { DISCONNECTED, CONNECTED, CLOSED }

    private final Context context;
    private State state = State.DISCONNECTED;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        if (state == State.CLOSED) {
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.DEVELOPER_ERROR);
        } else if (state == State.CONNECTED || System.getProperty(REFERRER_SETTING) != null) {
            state = State.CONNECTED;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        } else {
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
        }
    }

    public ReferrerDetails getInstallReferrer() {
        if (state != State.CONNECTED) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        long installBegin;
        try {
            installBegin = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return new ReferrerDetails(System.getProperty(REFERRER_SETTING), 0, installBegin, false);
    }

    public void endConnection() {
        state = State.CLOSED;
    }
}
