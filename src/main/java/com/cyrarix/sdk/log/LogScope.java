/*
 * Names the two log scopes, each carrying a lowercase string value.
 */
package com.cyrarix.sdk.log;

public enum LogScope {
    SYSTEM("system"),
    USER("user");

    public final String value;

    private LogScope(String value) {
        this.value = value;
    }

    public static LogScope[] allScopes() {
        return new LogScope[] { SYSTEM, USER };
    }

}
