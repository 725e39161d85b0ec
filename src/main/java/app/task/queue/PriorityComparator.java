/*
 * Orders queued PrioritizedFuture entries so that higher priorities come first.
 */
package app.task.queue;

import java.util.Comparator;

final class PriorityComparator implements Comparator {

    @Override
    final public int compare(Object obj1, Object obj2) {
        PrioritizedFuture priorObj1 = (PrioritizedFuture) obj1;
        PrioritizedFuture priorObj2 = (PrioritizedFuture) obj2;
        int priority1 = priorObj1.getPriority();
        int priority2 = priorObj2.getPriority();

        // Example: priorities 6 and 5 give 5 - 6 = -1, so the priority-6 future sorts ahead.
        return priority2 - priority1;
    }
}
