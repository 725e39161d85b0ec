/*
 * Looks up the platform API level once, when the class initializes, and holds it in a constant
 * that other code in the package reads.
 */
package build.compat;

/**
 * Reads Build.VERSION.SDK_INT by reflection; null when unavailable or not positive.
 */
final class BuildSdkInfo {

    public static final Integer sdkInt;
    static {
        Integer version;
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (value instanceof Integer) {
                version = (Integer) value;
            } else {
                version = null;
            }
        } catch (Throwable e) {
            version = null;
        }
        sdkInt = version != null && version.intValue() > 0 ? version : null;
    }
}
