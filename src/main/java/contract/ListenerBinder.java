/*
 * Three hooks: restore arguments from a saved-state Bundle, wire up listeners, and close the
 * screen.
 */
package contract;

import android.os.Bundle;

/**
 * Set-up steps of a screen that the base screen runs from onCreate.
 */
public interface ListenerBinder {
    void restoreArguments(Bundle savedInstanceState);

    void bindListeners();

    void finishPage();
}
