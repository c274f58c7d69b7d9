/*
 * Builds the connection URI as the dispatcher address, then "/create?connectionToken=", then the
 * token, with neither value encoded.
 */
package com.cyrarix.sdk.session;

import java.net.URI;
import java.util.Locale;

public abstract class SessionUrls {

    public static URI createConnectionUri(SessionInfo sessionInfo) {
        return URI.create(String.format(
                Locale.US, "%s/create?connectionToken=%s", sessionInfo.dispatcherAddress, sessionInfo.connectionToken));
    }
}
