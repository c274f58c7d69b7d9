// Stands for Play Install Referrer's InstallReferrerStateListener: told how a connection attempt ended.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
