/*
 * Its declaration order sets ordinals PermissionManager's dialog switches use.
 */
package permission;

public enum PermissionType {
    Storage,
    Media,
    Contacts,
    PostNotifications
}
