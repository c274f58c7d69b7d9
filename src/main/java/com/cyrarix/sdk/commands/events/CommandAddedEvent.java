/*
 * Carries a newly registered command's description as a "command-added" event: the constructor
 * copies name, category, typed flag and argument list out of a CommandDescriptor, and Jackson
 * serializes the four fields under the property names given.
 */
package com.cyrarix.sdk.commands.events;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.commands.descriptor.CommandDescriptor;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@Event("command-added")
public class CommandAddedEvent {
    @JsonProperty("name") public final String name;
    @JsonProperty("category") public final String category;
    @JsonProperty("typed") public final boolean typed;
    @JsonProperty("arguments") public final List<CommandDescriptor.ArgumentDescriptor> arguments;

    public CommandAddedEvent(CommandDescriptor commandDescriptor) {
        this.name = commandDescriptor.name;
        this.category = commandDescriptor.category;
        this.typed = commandDescriptor.typed;
        // The argument list is shared by reference, not copied, so later changes to the
        // descriptor's list also show in this event.
        this.arguments = commandDescriptor.arguments;
    }
}
