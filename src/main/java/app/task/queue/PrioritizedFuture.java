package app.task.queue;

import java.util.concurrent.FutureTask;

/**
 * Wraps a PrioritizedTask so the executor's queue can order it by the task's priority.
 */
public final class PrioritizedFuture extends FutureTask {

    private PrioritizedTask task;

    public PrioritizedFuture(PrioritizedTask task) {
        super(task, null);

        // Every submission resets the task's priority to 5, overwriting any earlier value.
        this.task = task;
        // default priority for queued tasks
        this.task.setPriority(5);
    }

    public final int getPriority() {
        return task.getPriority();
    }

    public final boolean matches(PrioritizedTask task2) {
        return task2.equals(task);
    }

    public final void setPriority(int priority) {
        task.setPriority(priority);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality is by task key ignoring case, yet hashCode uses the raw key, so keys differing
        // only in case hash differently.
        return (obj instanceof PrioritizedFuture) && (((PrioritizedFuture) obj).task.getKey().equalsIgnoreCase(task.getKey()));
    }

    @Override
    public final int hashCode() {
        return task.getKey() == null ? 0 : task.getKey().hashCode();
    }

}
