/*
 * Joins a CommandsMonitor to the harness and drives it through JSON requests: listing commands
 * with typed arguments, executing by name and category, error replies for unknown commands or
 * missing arguments, a command-added event for commands registered after start, and direct
 * conversion of argument values to field types.
 */
package com.cyrarix.sdk.monitors.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.monitors.commands.annotations.Argument;
import com.cyrarix.sdk.monitors.commands.annotations.Command;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommandsMonitorTest {

    /**
     * Arguments a (int) and b (Double) are both listed as "number" and required; at (Date) is
     * listed as "date" and optional through isRequired = false.
     */
    @Command(value = "Add", category = "Math")
    public static class AddCommand extends BaseCommand<Double> {
        @Argument public int a;
        @Argument public Double b;
        @Argument(isRequired = false) public Date at;
    }

    /**
     * Clear has no argument fields, so it is listed with an empty argument array.
     */
    @Command(value = "Clear", category = "Cache")
    public static class ClearCommand extends BaseCommand<Void> {
    }

    CommandsRegistry registry;
    MonitorHarness frontend;

    /**
     * A new registry holding only Add is built before each test, so Add is the first listed
     * command and Clear appears only where a test registers it.
     */
    @Before
    public void setUp() {
        registry = new CommandsRegistry();
        registry.register(AddCommand.class, new CommandCallback<AddCommand>() {
            @Override
            public void exec(AddCommand cmd, Responder responder) {
                // The int a and Double b add to a double, which is the reply's response value.
                responder.ok(cmd.a + cmd.b);
            }
        });
        frontend = new MonitorHarness(RuntimeEnvironment.getApplication(), new CommandsMonitor(registry));
    }

    @Test
    public void listsCommandsWithTheirArguments() throws Exception {
        // The data object is empty, so the reply lists every command registered so far.
        JsonNode command = frontend.request("commands.get-available-commands", "{}").get("data").get("commands").get(0);
        assertEquals("Add", command.get("name").asText());
        assertEquals("Math", command.get("category").asText());
        Map<String, String> arguments = new HashMap<>();
        for (JsonNode argument : command.get("arguments")) {
            arguments.put(argument.get("name").asText(), argument.get("type").asText() + "," + argument.get("isRequired").asBoolean());
        }
        assertEquals("number,true", arguments.get("a"));
        assertEquals("number,true", arguments.get("b"));
        assertEquals("date,false", arguments.get("at"));
    }

    @Test
    public void executesByNameAndCategoryWithArguments() throws Exception {
        JsonNode answer = frontend.request("commands.execute",
                "{\"name\":\"Add\",\"category\":\"Math\",\"arguments\":{\"a\":2,\"b\":0.5}}");
        // 2 + 0.5 gives 2.5; the zero delta asks for an exact match.
        assertEquals(2.5, answer.get("data").get("response").asDouble(), 0);

        JsonNode unknown = frontend.request("commands.execute", "{\"name\":\"Add\",\"category\":\"Other\",\"arguments\":{}}");
        assertFalse(unknown.get("success").asBoolean());
        // The error names the command as category/name, here Other/Add.
        assertEquals("Unknown command: Other/Add", unknown.get("error").asText());

        JsonNode missing = frontend.request("commands.execute", "{\"name\":\"Add\",\"category\":\"Math\",\"arguments\":{\"a\":2}}");
        // b is required and absent, so execution is refused before the callback runs.
        assertEquals("Missing required argument: b", missing.get("error").asText());
    }

    @Test
    public void announcesCommandsAddedAfterStart() throws Exception {
        // Registered after the monitor has started, so the monitor announces it to the frontend.
        registry.register(ClearCommand.class, new CommandCallback<ClearCommand>() {
            @Override
            public void exec(ClearCommand cmd, Responder responder) {
                responder.ok();
            }
        });
        // The announcement is the first envelope sent, before any request is made.
        JsonNode sent = frontend.next();
        assertEquals("command-added", sent.get("id").asText());
        JsonNode added = sent.get("payload");
        assertEquals("Clear", added.get("name").asText());
        assertEquals(0, added.get("arguments").size());
        // Clear can be executed without an arguments object because it declares none.
        assertEquals(true, frontend.request("commands.execute", "{\"name\":\"Clear\",\"category\":\"Cache\"}").get("success").asBoolean());
    }

    @Test
    public void argumentsAreConvertedToTheFieldTypes() throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        // 3.9 goes into int field a and reads back as 3; 1 goes into Double b as 1.0; 86400000 ms
        // becomes the Date one day after the epoch.
        arguments.put("a", 3.9);
        arguments.put("b", 1);
        arguments.put("at", 86400000L);
        AddCommand cmd = (AddCommand) CommandsMonitor.createCommand(AddCommand.class, arguments);
        assertEquals(3, cmd.a);
        assertEquals(1.0, cmd.b, 0);
        assertEquals(new Date(86400000L), cmd.at);

        // A string cannot become a Double, so creation fails with a message naming the field and
        // its declared type.
        arguments.put("b", "one");
        try {
            CommandsMonitor.createCommand(AddCommand.class, arguments);
            fail();
        } catch (CyrarixException e) {
            assertEquals("Argument b must be of type Double", e.getMessage());
        }
    }
}
