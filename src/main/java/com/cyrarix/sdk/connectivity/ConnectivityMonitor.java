/*
 * Answers connectivity queries on Android by asking the system ConnectivityManager for the active
 * network each time isConnected is called. The constructor builds a ConnectivityReceiver and
 * registers it with the given context for connectivity-change broadcasts. isConnected delegates to
 * that receiver, which reads the active network at call time rather than keeping a stored state.
 */
package com.cyrarix.sdk.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityMonitor implements ConnectivityChecker {
    public final ConnectivityReceiver receiver;

    public ConnectivityMonitor(Context context) {
        receiver = new ConnectivityReceiver(context);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public boolean isConnected() {
        return receiver.isConnected();
    }

    public static final class ConnectivityReceiver extends BroadcastReceiver {
        public final ConnectivityManager connectivityManager;

        public ConnectivityReceiver(Context context) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            return;
        }

        public boolean isConnected() {
            // getSystemService can return null; the receiver then reports offline instead of
            // throwing.
            if (null == connectivityManager) {
                return false;
            }

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected, so a link being set up
            // already yields true.
            return activeNetworkInfo != null  &&  activeNetworkInfo.isConnectedOrConnecting();
        }
    }
}
