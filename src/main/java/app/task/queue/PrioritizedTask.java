/*
 * A runnable with a priority and a string key that the executor queue orders by priority. run
 * calls execute, then routes the result to onResult, or to onCancelled if cancel flagged the task
 * meanwhile. Equality compares keys ignoring case.
 */
package app.task.queue;

import results.TaskResult;

public abstract class PrioritizedTask implements Runnable {

    private volatile int priority;
    private volatile boolean running;
    private volatile boolean cancelled;

    /**
     * run checks this flag only after execute returns, so a cancel never stops execute itself; it
     * only diverts the result.
     */
    static void cancel(PrioritizedTask task2) {
        task2.cancelled = true;
        task2.onCancelRequested();
    }

    public final int getPriority() {
        return priority;
    }

    public abstract String getKey();

    public final boolean isRunning() {
        return running;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof PrioritizedTask) && (((PrioritizedTask) obj).getKey().equalsIgnoreCase(getKey()));
    }

    public abstract void onResult(Object result);

    public abstract void onCancelled();
    public abstract TaskResult execute();
    public abstract void onCancelRequested();

    @Override
    public final int hashCode() {
        return getKey() == null ? 0 : getKey().hashCode();
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public final void run() {
        running = true;
        TaskResult result = execute();
        running = false;

        if(!cancelled) {
            onResult(result);
            return;
        }

        // Clearing the flag lets the same task run again and deliver its next result normally.
        this.cancelled = false;
        this.onCancelled();
    }

}
