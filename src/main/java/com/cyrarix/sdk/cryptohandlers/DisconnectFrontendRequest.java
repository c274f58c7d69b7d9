/*
 * Field-less message class tagged with the request name system.disconnect-frontend.
 */
package com.cyrarix.sdk.cryptohandlers;

import com.cyrarix.sdk.core.message.Request;

@Request("system.disconnect-frontend")
public final class DisconnectFrontendRequest {
}
