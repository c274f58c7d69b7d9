/*
 * Builds a CommandEntry from a command class by reflection: buildEntry reads the class's @Command
 * annotation for the name and category, then calls collectArguments, which turns each
 * @Argument-annotated field into an ArgumentDescriptor through toArgumentType. The factory keeps
 * no state, so its methods can be called in any order and from any caller. Every descriptor it
 * builds has typed set to false.
 */
package com.cyrarix.sdk.commands.descriptor;

import com.cyrarix.sdk.monitors.commands.CommandCallback;
import com.cyrarix.sdk.monitors.commands.annotations.Argument;
import com.cyrarix.sdk.monitors.commands.annotations.Command;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommandFactory {

    public CommandEntry buildEntry(Class commandClass, CommandCallback callback) {
        // getAnnotation returns null when the class has no @Command annotation, which the next
        // check rejects.
        Command command = (Command) commandClass.getAnnotation(Command.class);
        if (command == null) {
            // Thrown before any field is examined, so no partial entry is built.
            throw new IllegalArgumentException("BaseCommand should be annotated with @Command annotation");
        }
        String name = command.value();
        String category = command.category();
        // Any field with an unsupported type makes this throw, so no entry is built.
        List<CommandDescriptor.ArgumentDescriptor> arguments = collectArguments(commandClass);
        // The factory always passes false for typed.
        CommandDescriptor commandDescriptor = new CommandDescriptor(name, category, false, arguments);
        return new CommandEntry(commandDescriptor, commandClass, callback);
    }

    /**
     * Maps a field's Java type to the descriptor's argument kind. Boxed and primitive forms map
     * alike, and Number also counts as NUMBER. Example: an int field yields "number". Any other
     * type, including long, String[] or an enum, throws IllegalArgumentException.
     */
    public final CommandDescriptor.ArgumentDescriptor.ArgumentType toArgumentType(Class javaType) {
        // Class.equals matches exact types only, so a field declared as Long or BigDecimal does
        // not fall into the Number case and ends in the final throw.
        if (javaType.equals(String.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.STRING;
        } else if (javaType.equals(Integer.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.NUMBER;
        } else if (javaType.equals(int.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.NUMBER;
        } else if (javaType.equals(Float.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.NUMBER;
        } else if (javaType.equals(float.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.NUMBER;
        } else if (javaType.equals(Double.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.NUMBER;
        } else if (javaType.equals(double.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.NUMBER;
        } else if (javaType.equals(Boolean.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.BOOLEAN;
        } else if (javaType.equals(boolean.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.BOOLEAN;
        } else if (javaType.equals(Number.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.NUMBER;
        } else if (javaType.equals(Date.class)) {
            return CommandDescriptor.ArgumentDescriptor.ArgumentType.DATE;
        } else {
            throw new IllegalArgumentException(String.format("Unsupported type: %s", javaType));
        }
    }

    public final List<CommandDescriptor.ArgumentDescriptor> collectArguments(Class commandClass) {
        // A class with no @Argument fields yields an empty list, not null.
        List<CommandDescriptor.ArgumentDescriptor> result = new ArrayList<>();

        // getDeclaredFields guarantees no order, so the argument order may differ between
        // runtimes.
        Field[] fields = commandClass.getDeclaredFields();
        // getDeclaredFields returns only the fields declared on this class, so @Argument fields
        // inherited from a superclass are not collected.
        for (Field field : fields) {
            Annotation[] annotations = field.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                // Other annotations on the field are ignored, and a field without @Argument adds
                // nothing.
                if (annotation instanceof Argument) {
                    Argument argument = (Argument) annotation;
                    // The argument is named after the Java field, so renaming the field renames
                    // the argument.
                    String name = field.getName();
                    CommandDescriptor.ArgumentDescriptor.ArgumentType type = toArgumentType(field.getType());
                    // Copied from the annotation and written to JSON as "isRequired".
                    boolean isRequired = argument.isRequired();
                    // The descriptor stores the enum's label string, for example "date" for a Date
                    // field, rather than the enum constant.
                    result.add(
                            new CommandDescriptor.ArgumentDescriptor(
                                    name,
                                    type.getLabel(),
                                    isRequired
                            )
                    );
                }
            }
        }
        return result;
    }
}
