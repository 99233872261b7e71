/*
 * Gives AnalyticsLogger the Firebase Analytics instance for the activity, which must happen before
 * any AnalyticsLogger.logEvent call.
 */
package app.init;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.AnalyticsLogger;

/**
 * The app's start-up step, run when an AuthManager is built.
 */
public abstract class Initializer {
    public static void init(Activity activity) {
        AnalyticsLogger.setAnalytics(FirebaseAnalytics.getInstance(activity));
    }
}
