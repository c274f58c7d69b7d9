package com.cyrarix.sdk.common;

import com.cyrarix.sdk.session.SessionInfo;

public interface SettingsProvider {

    /**
     * Supplies the session settings as a SessionInfo.
     */
    SessionInfo getSettings();
}
