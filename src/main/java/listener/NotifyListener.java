/*
 * A single-method callback, so callers can pass a lambda or method reference.
 */
package listener;

/** Told when ActivityStack notifies its listeners. */
public interface NotifyListener {
    void onNotify();
}
