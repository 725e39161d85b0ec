/*
 * Implemented by the activity to fetch one page of server users matching a query.
 */
package contacts.search;

public interface UsersCallback {

	void loadUsers(int page, String query);
}
