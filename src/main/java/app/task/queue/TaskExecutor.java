/*
 * Runs prioritized work on three fixed threads, with waiting entries held in a
 * PriorityBlockingQueue ordered by PriorityComparator, so queue entries must be PrioritizedFuture
 * objects. The queue doubles as the lock for cancelIfBusy and reprioritize.
 */
package app.task.queue;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor extends ThreadPoolExecutor {

        private static final AbortPolicy rejectionPolicy = new AbortPolicy();
        private final BlockingQueue queue = getQueue();

        public TaskExecutor(TimeUnit timeUnit) {
            super(3, 3, 0L, timeUnit, new PriorityBlockingQueue(3, new PriorityComparator()), Executors.defaultThreadFactory(), rejectionPolicy);

        }

        /**
         * Cancels when the count of running and queued tasks reaches the core size of 3.
         */
        public final void cancelIfBusy(PrioritizedTask task) {
            synchronized (queue) {
                // Example: 7 tasks ever scheduled and 4 completed leave 3 outstanding, which
                // reaches the core size, so the given task is flagged cancelled.
                if(getTaskCount() - getCompletedTaskCount() >= getCorePoolSize()) {
                    // Cancelling only sets the flag; the task still runs, but its result goes to
                    // onCancelled instead of onResult.
                    PrioritizedTask.cancel(task);
                }
            }
        }

        // Raises the queued future of the given task and lowers all others,
        // re-inserting it so the priority queue picks up the new order.
        public final void reprioritize(PrioritizedTask task2) {
            synchronized (queue) {
                Collection pending = queue;
                int len1 = pending.size();
                PrioritizedFuture[] buffer = new PrioritizedFuture[len1];
                PrioritizedFuture[] queueArray = (PrioritizedFuture[]) pending.toArray(buffer);

                int len2 = queueArray.length;
                int index = -1;
                while(++index < len2) {
                    PrioritizedFuture target = queueArray[index];
                    if(target != null && target.matches(task2)) {
                        synchronized (queue) {
                            Collection current = queue;
                            PrioritizedFuture[] currentBuffer = new PrioritizedFuture[current.size()];
                            PrioritizedFuture[] currentArray = (PrioritizedFuture[]) current.toArray(currentBuffer);
                            for(PrioritizedFuture future : currentArray) {
                                if(future != null) {
                                    if(target == future) {
                                        future.setPriority(6);
                                        // A priority queue does not reorder an entry whose
                                        // priority changed in place, so the raised future is
                                        // removed and offered again; if another thread already
                                        // took it, nothing is re-added.
                                        if(queue.remove(future)) {
                                            queue.offer(future);
                                        }
                                    } else {
                                        // Every other queued future goes back to the default 5,
                                        // which undoes any earlier raise.
                                        future.setPriority(5);
                                    }
                                }
                            }
                        }
                        // Only the first match is handled; with no match, no priority changes.
                        return;
                    }
                }
            }
        }
    }
