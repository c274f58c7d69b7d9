package com.cyrarix.sdk.platform;

/**
 * Names the app framework the SDK runs in, such as "flutter".
 */
public interface Platform {

    /**
     * Gets platform name
     *
     * @return Return the name of platform in string format
     */
    String getName();
}
