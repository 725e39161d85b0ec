/*
 * Stateless UploadingItem with one shared instance held in INSTANCE.
 */
package net.evvotec.sync.services.upload;

public final class DefaultUploadFilter implements UploadingItem
{
    public static final DefaultUploadFilter INSTANCE;

    static {
        INSTANCE = new DefaultUploadFilter();
    }
}
