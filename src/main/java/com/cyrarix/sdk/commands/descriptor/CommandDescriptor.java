/*
 * Serializable description of a command: its name, category, typed flag and argument list. Each
 * argument has a name, a type string and a required flag, and Jackson annotations set the JSON
 * keys.
 */
package com.cyrarix.sdk.commands.descriptor;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CommandDescriptor {

    @JsonProperty("name")
    public final String name;
    @JsonProperty("category")
    public final String category;
    @JsonProperty("typed")
    public final boolean typed;
    @JsonProperty("arguments")
    public final List<ArgumentDescriptor> arguments;

    public CommandDescriptor(String name, String category, boolean typed, List<ArgumentDescriptor> arguments) {
        this.name = name;
        this.category = category;
        this.typed = typed;
        this.arguments = arguments;
    }

    public static class ArgumentDescriptor {
        @JsonProperty("name")
        public final String name;
        @JsonProperty("type")
        public final String type;
        /**
         * Serialized under the key isRequired, while the Java field is named required.
         */
        @JsonProperty("isRequired")
        public final boolean required;

        public ArgumentDescriptor(String name, String type, boolean required) {
            this.name = name;
            this.type = type;
            this.required = required;
        }

        /**
         * Each constant carries a lowercase label; e.g. DATE returns "date" from getLabel.
         */
        public enum ArgumentType {
            NUMBER("number"),
            STRING("string"),
            BOOLEAN("boolean"),
            DATE("date");

            public String label;

            ArgumentType(String label) {
                this.label = label;
            }

            public String getLabel() {
                return this.label;
            }
        }
    }
}
