// Stands for a library's task executor (library not identified): keeps each task posted to it, in order.
package executors;

import runnables.TaskRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskExecutor {
    public final List<TaskRunnable> posted = Collections.synchronizedList(new ArrayList<>());

    public void execute(TaskRunnable task) {
        posted.add(task);
    }
}
