package com.cyrarix.sdk.monitors.commands;

/**
 * Answers one command execution; ok(result) sends the result as the command's response.
 */
public interface Responder {
    void ok();

    void ok(Object result);

    void error(String error);

    void error(Throwable error);
}
