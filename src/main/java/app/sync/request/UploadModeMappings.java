package app.sync.request;

import account.AccountType;

public final class UploadModeMappings {
    // Maps the upload mode ordinal to the branch taken in CameraUploadTask: 1 = images, 2 = images and videos.
    public static final int[] mapping;

    static {
        // Each NoSuchFieldError guard keeps the class loading when one mapping step cannot be
        // resolved. That entry is then left as 0, which matches neither branch.
        int[] values = new int[AccountType.values(2).length];
        try {
            values[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            values[0] = 2;
        } catch (NoSuchFieldError e) {}
        mapping = values;
    }
}
