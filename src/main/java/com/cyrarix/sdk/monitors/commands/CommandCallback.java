package com.cyrarix.sdk.monitors.commands;

/**
 * Runs a command whose @Argument fields are set, and answers through the responder.
 */
public interface CommandCallback<T> {
    void exec(T cmd, Responder responder);
}
