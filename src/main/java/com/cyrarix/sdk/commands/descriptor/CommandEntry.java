/*
 * Groups a command's descriptor with its implementing class and its callback, all fixed at
 * construction.
 */
package com.cyrarix.sdk.commands.descriptor;

import com.cyrarix.sdk.monitors.commands.CommandCallback;

public class CommandEntry {
    public final CommandDescriptor descriptor;
    public final Class commandClass;
    public final CommandCallback callback;

    public CommandEntry(CommandDescriptor descriptor,
                        Class commandClass,
                        CommandCallback callback) {
        this.descriptor = descriptor;
        this.commandClass = commandClass;
        this.callback = callback;
    }
}
