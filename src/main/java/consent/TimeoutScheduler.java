/*
 * Posts and cancels delayed runnables; the controller uses it for its timeouts.
 */
package consent;

interface TimeoutScheduler {
    void cancel(Runnable runnable);
    void postDelayed(Runnable runnable, long delayMs);
}
