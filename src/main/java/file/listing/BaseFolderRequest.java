/*
 * Base for folder listing requests: holds the folder and account ids that subclasses read in
 * execute, which takes a page argument.
 */
package file.listing;

import results.TaskResult;

public abstract class BaseFolderRequest {
    protected final String accountId;
    protected final String folderId;

    protected BaseFolderRequest(String folderId, String accountId) {
        this.folderId = folderId;
        this.accountId = accountId;
    }

    public abstract TaskResult execute(String page);
}
