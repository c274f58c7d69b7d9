/*
 * Declares a command through @Command that takes no arguments and has a String result type from
 * BaseCommand.
 */
package com.cyrarix.sdk.commands.logs;

import com.cyrarix.sdk.monitors.commands.BaseCommand;
import com.cyrarix.sdk.monitors.commands.annotations.Command;

@Command(
        category = "CyraRix",
        value = "Validate logcat access"
)
public class ValidateLogcatCommand extends BaseCommand<String> {
}
