/*
 * Writes debug messages to logcat under the tag Auth.
 */
package app.logging;

import android.util.Log;

public abstract class Logger {
    public static void debug(String message) {
        Log.d("Auth", message);
    }
}
