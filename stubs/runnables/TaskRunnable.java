// Stands for a library's task (library not identified): keeps its target and the kind of work it was made for.
package runnables;

public final class TaskRunnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
