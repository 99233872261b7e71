/*
 * Keeps one Firebase Analytics instance in a static field and forwards events to it; setAnalytics
 * must run first, because logEvent calls through the field without a check.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands app events to Firebase Analytics, once Initializer has given it the instance.
 */
public abstract class AnalyticsLogger {
    private static FirebaseAnalytics analytics;

    public static void setAnalytics(FirebaseAnalytics instance) {
        analytics = instance;
    }

    public static void logEvent(String name, Bundle params) {
        analytics.logEvent(name, params);
    }
}
