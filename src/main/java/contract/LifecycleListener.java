/*
 * Two callbacks for moves between foreground and background.
 */
package contract;

/**
 * Told when the app as a whole comes to the foreground or goes to the background.
 */
public interface LifecycleListener {
    void onForeground();

    void onBackground();
}
