/*
 * Carries one page of contact search results with code 0: the query and page number it answers,
 * the users found, a fixed page size of 50, and a hasMore flag that the caller sets after
 * construction.
 */
package results;

import java.util.List;

import storage.model.SharedUser;

/**
 * One page of a contact search.
 */
public final class ContactsResult extends TaskResult {
    private final String query;
    private final int page;
    private final List<SharedUser> items;
    // The contact search always asks for pages of 50.
    private final int pageSize = 50;
    /**
     * Stays false until setHasMore is called, because the constructor does not set it.
     */
    private boolean hasMore;

    public ContactsResult(String query, int page, List<SharedUser> items) {
        super(0);
        this.query = query;
        this.page = page;
        this.items = items;
    }

    public final String getQuery() {
        return this.query;
    }

    public final int getPage() {
        return this.page;
    }

    public final int getPageSize() {
        return this.pageSize;
    }

    public final List<SharedUser> getItems() {
        return this.items;
    }

    public final boolean hasMore() {
        return this.hasMore;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
