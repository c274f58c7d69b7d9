/*
 * Declares a command through @Command, with one optional public String argument, message, and a
 * Void result type from BaseCommand.
 */
package com.cyrarix.sdk.commands.logs;

import com.cyrarix.sdk.monitors.commands.BaseCommand;
import com.cyrarix.sdk.monitors.commands.annotations.Argument;
import com.cyrarix.sdk.monitors.commands.annotations.Command;

@Command(
        category = "CyraRix",
        value = "Send test log"
)
public class SendTestLogCommand extends BaseCommand<Void> {

    @Argument(
            isRequired = false
    )
    public String message;
}
