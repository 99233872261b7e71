/*
 * Runs timeout tasks on the main looper's handler; cancel removes any pending posts of that exact
 * runnable.
 */
package consent;

import android.os.Handler;
import android.os.Looper;

final class HandlerScheduler implements TimeoutScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    @Override public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
