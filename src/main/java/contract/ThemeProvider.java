/*
 * Supplies a title-bar resource id and a translucency flag.
 */
package contract;

/**
 * Tells the base screen which view is its title bar and whether its window is translucent.
 */
public interface ThemeProvider {
    int getTitleResId();

    boolean isTranslucent();
}
