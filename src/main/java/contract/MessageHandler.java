/*
 * Contract for posting Runnables, now or delayed, and cancelling them; release ends their use.
 */
package contract;

/**
 * Runs tasks on a screen's main thread, now or after a delay, until it is released.
 */
public interface MessageHandler {
    boolean post(Runnable task);

    boolean postDelayed(Runnable task, long delayMillis);

    void runDelayed(Runnable task, long delayMillis);

    void removeCallbacks(Runnable task);

    void release();
}
