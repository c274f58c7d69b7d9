package com.cyrarix.sdk.monitors.commands;

/**
 * Base of a debug command class; T is the type of its result. The class carries @Command and its
 * fields @Argument.
 */
public abstract class BaseCommand<T> {
}
