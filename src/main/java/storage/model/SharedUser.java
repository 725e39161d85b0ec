/*
 * Describes a user a file can be shared with: identity, email, numeric id, display name, a
 * permission level and an integer role. Equality and hashing use id, identity and case-folded
 * email only, so changing name, role or permission leaves them unchanged. Ordering puts owners
 * first and then sorts by display name. isCurrentUser matches against the account id and email
 * read from SyncPrefs.
 */
package storage.model;

import android.text.TextUtils;

import androidx.core.util.SyncPrefs;

import sharing.PermissionLevel;

import java.io.Serializable;

/**
 * A class representing the shareable user
 */
public final class SharedUser implements Serializable, Comparable {
    private String displayName;
    private String identity;
    /**
     * Defaults: permission disabled and role 2.
     */
    private PermissionLevel permission = PermissionLevel.PERMISSION_DISABLED;
    private int role = 2;
    private long userId;
    private String email;

    public SharedUser() {
    }

    @Override
    public final int compareTo(Object obj) {
        // A non-SharedUser argument throws ClassCastException here.
        SharedUser sharedUser = (SharedUser) obj;
        if (this.permission == PermissionLevel.PERMISSION_OWNER) {
            return -1;
        }
        if (sharedUser == null || sharedUser.permission == PermissionLevel.PERMISSION_OWNER) {
            return 1;
        }
        // Non-owners compare by name, "Ann" before "Bob", with a null name sorting as empty.
        return getDisplayName().compareTo(sharedUser.getDisplayName());
    }

    public final String getDisplayName() {
        String name = this.displayName;
        if (name == null) {
            return "";
        }
        return name;
    }

    public final String getIdentity() {
        return this.identity;
    }

    /**
     * The exact class must match; users are equal when id, identity and email match, with email
     * compared ignoring case.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SharedUser.class != obj.getClass()) {
            return false;
        }
        SharedUser sharedUser = (SharedUser) obj;
        if (this.userId != sharedUser.userId) {
            return false;
        }
        String identity = this.identity;
        if (identity != null ? !identity.equals(sharedUser.identity) : sharedUser.identity != null) {
            return false;
        }
        String email = this.email;
        if (email != null) {
            return email.equalsIgnoreCase(sharedUser.email);
        }
        return sharedUser.email == null;
    }

    public final PermissionLevel getPermission() {
        return this.permission;
    }

    /**
     * The email hash ignores case, as equals does.
     */
    @Override
    public final int hashCode() {
        long userId = this.userId;
        String identity = this.identity;
        // Example: id 1 with null identity and email gives (1 * 31 + 0) * 31 + 0 = 961; the long
        // id folds to an int by XOR of its halves.
        int hash = ((int) (userId ^ (userId >>> 32)) * 31 + (identity != null ? identity.hashCode() : 0)) * 31;
        String email = this.email;
        return hash + (email != null ? caseInsensitiveHash(email) : 0);
    }

    private static int caseInsensitiveHash(String value) {
        int h = 0;
        for (int i = 0; i < value.length(); i++) {
            // Folding each char to upper then lower case follows how equalsIgnoreCase compares
            // chars, so "A@X" and "a@x" hash alike.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        }
        return h;
    }

    public final int getRole() {
        return this.role;
    }

    public final String getEmail() {
        String name = this.email;
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * Matches the current user by identity first, then by a non-empty email.
     */
    public final boolean isCurrentUser() {
        if (TextUtils.equals(SyncPrefs.getAccountId(), this.identity)) {
            return true;
        }
        // The email fallback is tried only when this user's email is non-empty.
        if (TextUtils.isEmpty(getEmail()) || !TextUtils.equals(getEmail(), SyncPrefs.getUserEmail())) {
            return false;
        }
        return true;
    }

    public final boolean isEditor() {
        int role = this.role;
        // Only role 1 counts, so the default role 2 is not an editor.
        if (role == 1) {
            return true;
        }
        return false;
    }

    public final boolean isOwner() {
        return this.permission == PermissionLevel.PERMISSION_OWNER;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setPermission(PermissionLevel permissionLevel) {
        this.permission = permissionLevel;
    }

    public final void setRole(int role) {
        this.role = role;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    @Override
    public final String toString() {
        // A missing name or email prints as empty, as in "User [Ann/]".
        return "User [" + getDisplayName() + "/" + getEmail() + "]";
    }

    /**
     * The only way to set identity, which has no setter.
     */
    public SharedUser(String identity, String displayName) {
        this.identity = identity;
        this.displayName = displayName;
    }
}
