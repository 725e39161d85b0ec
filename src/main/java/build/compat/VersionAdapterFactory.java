/*
 * Chooses the RandomSource implementation from the cached API level each time createAdapter is
 * called.
 */
package build.compat;

import factory.AdapterFactory;
import adapter.legacy.RandomSource;
import adapter.legacy.ThreadLocalRandomSource;
import modern.ModernAdapter;

public final class VersionAdapterFactory extends AdapterFactory {
    public final RandomSource createAdapter() {
        Integer sdkInt = BuildSdkInfo.sdkInt;
        boolean useModern = false;
        // An unknown level counts as new: null or 34 and up picks ModernAdapter, while 33 picks
        // ThreadLocalRandomSource.
        if (sdkInt == null || sdkInt.intValue() >= 34) {
            useModern = true;
        }
        return useModern ? new ModernAdapter() : new ThreadLocalRandomSource();
    }
}
