package config;

/**
 * Optional features that depend on what the app was built with.
 */
public final class AppConfig {
    private static final String FIREBASE_ANALYTICS_CLASS = "com.google.firebase.analytics.FirebaseAnalytics";

    private AppConfig() {
    }

    /**
     * Whether crash events can go to Firebase Analytics, i.e. whether it is part of the app.
     */
    public static boolean isFeatureEnabled() {
        try {
            // Passing false only checks that the class is present, without initializing it.
            Class.forName(FIREBASE_ANALYTICS_CLASS, false, AppConfig.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            // The class is absent when Firebase Analytics is not part of the build.
            return false;
        }
    }
}
