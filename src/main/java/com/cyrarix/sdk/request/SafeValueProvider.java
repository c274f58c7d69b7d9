/*
 * Calls computeValue, logging any Exception and returning null, so null means failure or null
 * value.
 */
package com.cyrarix.sdk.request;

import com.cyrarix.sdk.core.util.CyrarixLogger;

public class SafeValueProvider {

    public ValueRequestHandler handler;

    public SafeValueProvider(ValueRequestHandler handler) {
        this.handler = handler;
    }

    public Object getValue() {
        try {
            return handler.computeValue();
        } catch (Exception e) {
            CyrarixLogger.e(e);
            return null;
        }
    }
}
