/*
 * Runs one sub-request per item through the executor service: a CreateLinkRequest when the
 * external flag is set, otherwise a GranteeNotifyTask. Items run in list order. A code of 6 ends
 * the batch with a BatchResult that carries that item's message and the number of items done so
 * far. Codes 12 and 13 are returned unchanged.
 */
package app.sync.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.evvotec.sync.services.RequestExecutorService;

import results.BatchResult;
import results.TaskResult;

public final class BatchItemRequest extends ApiRequest {
    private final boolean isExternalRequests;
    private final List<String> items;
    private final String token;

    public BatchItemRequest(String token, ArrayList items, boolean isExternalRequests) {
        this.items = items;
        this.isExternalRequests = isExternalRequests;
        this.token = token;
    }

    @Override
    public final TaskResult execute() {
        Iterator<String> it = this.items.iterator();
        int count = 0;
        while (true) {
            boolean hasNext = it.hasNext();
            boolean external = this.isExternalRequests;
            if (!hasNext) {
                // Example: with 3 items where one returns a code other than 0, 6, 12 or 13, count
                // ends at 2 instead of 3, so the result is a BatchResult with code 30 and count 2.
                // An empty list gives code 0.
                return count == this.items.size() ? new TaskResult(0) : new BatchResult(external, null, 30, count);
            }
            String next = it.next();
            String token = this.token;
            // The flag fixes the request type for every item in the batch.
            TaskResult executeRequest = external ? RequestExecutorService.executeRequest(new CreateLinkRequest(token, next)) : RequestExecutorService.executeRequest(new GranteeNotifyTask(token, next));
            int code = executeRequest.getCode();
            if (code != 0) {
                if (code != 6) {
                    // Other failures skip the item without counting it
                    if (code != 12 && code != 13) {
                        continue;
                    }
                    return executeRequest;
                }
                return new BatchResult(external, executeRequest.getMessage(), 6, count);
            }
            count++;
        }
    }

    @Override
    public final int getResultCode() {
        return 36;
    }
}
