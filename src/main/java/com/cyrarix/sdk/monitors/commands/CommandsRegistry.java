package com.cyrarix.sdk.monitors.commands;

/**
 * The debug commands of the monitors. Its members come with the commands monitor.
 */
public class CommandsRegistry {
}
