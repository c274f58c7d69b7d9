package com.cyrarix.sdk.monitors.commands;

import com.cyrarix.sdk.commands.descriptor.CommandEntry;
import com.cyrarix.sdk.commands.descriptor.CommandFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The debug commands of the monitors and the host app. The commands monitor lists and runs them and
 * listens for commands added later.
 */
public class CommandsRegistry {

  public interface Listener {
    void onCommandAdded(CommandEntry entry);
  }

  public final CommandFactory factory = new CommandFactory();
  public final List<CommandEntry> entries = new CopyOnWriteArrayList<>();
  public volatile Listener listener;

  /**
   * The class must carry @Command; an @Argument field of an unsupported type throws.
   */
  public <C> void register(Class<C> commandClass, CommandCallback<C> callback) {
    CommandEntry entry = factory.buildEntry(commandClass, callback);
    entries.add(entry);
    Listener current = listener;
    if (current != null) {
      current.onCommandAdded(entry);
    }
  }

  public List<CommandEntry> getEntries() {
    return entries;
  }

  /**
   * @return the command with this name and category, or null
   */
  public CommandEntry find(String name, String category) {
    for (CommandEntry entry : entries) {
      if (entry.descriptor.name.equals(name) && entry.descriptor.category.equals(category)) {
        return entry;
      }
    }
    return null;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }
}
