package com.cyrarix.sdk.monitors.log.model;

/**
 * Priority of a log event. VERBOSE stays first: LogParser.parseLevel falls back to the first
 * constant.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT
}
