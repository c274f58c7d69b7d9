/*
 * Connects the shared CommandsRegistry to the request router. setup installs two handlers: one
 * lists the descriptors of every registered entry, and one finds an entry by name and category,
 * builds its command object by reflection from the request's arguments, and runs its callback. A
 * Responder adapter turns the callback's answer into a router reply. start attaches a registry
 * listener that sends an event for each command registered while the monitor runs, and stop
 * detaches it.
 */
package com.cyrarix.sdk.monitors.commands;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.commands.events.CommandAddedEvent;
import com.cyrarix.sdk.commands.requests.ExecuteCommandRequest;
import com.cyrarix.sdk.commands.requests.ExecuteCommandRequest.ExecuteCommandResponse;
import com.cyrarix.sdk.commands.requests.GetAvailableCommandsRequest;
import com.cyrarix.sdk.commands.requests.GetAvailableCommandsRequest.GetAvailableCommandsResponse;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.commands.descriptor.CommandDescriptor;
import com.cyrarix.sdk.commands.descriptor.CommandEntry;
import com.cyrarix.sdk.monitors.commands.annotations.Argument;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Lists the registered debug commands and runs one by name and category with JSON arguments.
 * Commands registered after start are announced as "command-added".
 */
public class CommandsMonitor extends Monitor {

  public final CommandsRegistry registry;

  public CommandsMonitor(CommandsRegistry registry) {
    this.registry = registry;
  }

  @Override
  public String getId() {
    return "commands";
  }

  @Override
  public void setup() {
    on(GetAvailableCommandsRequest.class, new AnsRequestHandler<GetAvailableCommandsRequest, GetAvailableCommandsResponse>() {
      @Override
      public void handle(int requestId, GetAvailableCommandsRequest request, AnsRequestResponder<GetAvailableCommandsResponse> responder) {
        // Descriptors are copied from the registry's current entries on every request, so commands
        // registered after setup also appear.
        List<CommandDescriptor> commands = new ArrayList<>();
        for (CommandEntry entry : registry.getEntries()) {
          commands.add(entry.descriptor);
        }
        responder.respond(new GetAvailableCommandsResponse(commands));
      }
    });

    on(ExecuteCommandRequest.class, new AnsRequestHandler<ExecuteCommandRequest, ExecuteCommandResponse>() {
      @Override
      public void handle(int requestId, ExecuteCommandRequest request, final AnsRequestResponder<ExecuteCommandResponse> responder) throws CyrarixException {
        // A command matches only when both name and category are equal; an unknown pair throws
        // from handle before any object is built.
        CommandEntry entry = registry.find(request.name, request.category);
        if (entry == null) {
          throw new CyrarixException("Unknown command: " + request.category + "/" + request.name);
        }
        // A request without an arguments map is treated as having none. Every required @Argument
        // then fails with a missing-argument error, while a command with only optional ones still
        // runs.
        Object command = createCommand(entry.commandClass,
            request.arguments != null ? request.arguments : Collections.<String, Object>emptyMap());
        // The callback gets an adapter rather than the router responder, so command code uses ok
        // and error without seeing the response types.
        entry.callback.exec(command, new Responder() {
          @Override public void ok() {
            // ok() without a result sends a response whose result is null.
            responder.respond(new ExecuteCommandResponse(null));
          }

          @Override public void ok(Object result) {
            responder.respond(new ExecuteCommandResponse(result));
          }

          @Override public void error(String error) {
            responder.error(error);
          }

          @Override public void error(Throwable error) {
            responder.error(error);
          }
        });
      }
    });
  }

  @Override
  public void start() {
    // Only one listener can be set on the registry, so this replaces any listener that was already
    // there.
    registry.setListener(new CommandsRegistry.Listener() {
      @Override
      public void onCommandAdded(CommandEntry entry) {
        sendEvent(new CommandAddedEvent(entry.descriptor));
      }
    });
  }

  @Override
  public void stop() {
    // Clearing the listener stops command-added events; commands registered afterwards still go
    // into the registry.
    registry.setListener(null);
  }

  /**
   * Builds the command with its no-argument constructor and sets each @Argument field from the
   * argument of the same name. A missing required argument or a value of another type throws.
   */
  public static Object createCommand(Class<?> commandClass, Map<String, Object> arguments) throws CyrarixException {
    Object command;
    try {
      // Requires a no-argument constructor reachable through reflection; any failure, including
      // one thrown by the constructor, is reported as CyrarixException with the class name.
      command = commandClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new CyrarixException("Cannot create command " + commandClass.getName() + ": " + e);
    }
    // getDeclaredFields returns only fields declared by this class, so @Argument fields inherited
    // from a superclass are not set.
    for (Field field : commandClass.getDeclaredFields()) {
      Argument argument = field.getAnnotation(Argument.class);
      if (argument == null) {
        continue;
      }
      // A key that is absent and a key mapped to null are handled the same way. An optional field
      // left unset keeps the value the constructor gave it.
      Object value = arguments.get(field.getName());
      if (value == null) {
        if (argument.isRequired()) {
          throw new CyrarixException("Missing required argument: " + field.getName());
        }
        continue;
      }
      try {
        field.setAccessible(true);
        // setAccessible lets private fields be set. field.set throws IllegalArgumentException when
        // the converted value does not fit the field type, for example a String for an int field,
        // and that is reported as the type error below.
        field.set(command, convert(value, field.getType()));
      } catch (IllegalArgumentException | IllegalAccessException e) {
        throw new CyrarixException("Argument " + field.getName() + " must be of type " + field.getType().getSimpleName());
      }
    }
    return command;
  }

  /**
   * Numbers become the field's number type, a date is given as milliseconds since the epoch;
   * strings and booleans are taken as they are.
   */
  public static Object convert(Object value, Class<?> type) {
    // Only numbers are converted. For an int or Integer field the value 2.9 gives intValue 2,
    // since the fraction is truncated, and for a Date field 1000 gives new Date(1000). A number
    // for any other field type, and any value that is not a number, comes back as it was for
    // field.set to accept or reject.
    if (value instanceof Number) {
      Number number = (Number) value;
      if (type == int.class || type == Integer.class) {
        return number.intValue();
      } else if (type == float.class || type == Float.class) {
        return number.floatValue();
      } else if (type == double.class || type == Double.class) {
        return number.doubleValue();
      } else if (type == Date.class) {
        return new Date(number.longValue());
      }
    }
    return value;
  }
}
