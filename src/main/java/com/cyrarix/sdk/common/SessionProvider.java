/*
 * Supplies the current SessionInfo to whoever holds this provider.
 */
package com.cyrarix.sdk.common;

import com.cyrarix.sdk.session.SessionInfo;

public interface SessionProvider {

    SessionInfo getSession();
}
