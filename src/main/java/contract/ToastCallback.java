/*
 * Shows a string as a toast, either short or long.
 */
package contract;

public interface ToastCallback {
    void showShortToast(String str);

    void showLongToast(String str);
}
