/*
 * Declares six void callback methods that implementers provide; three take int or float arguments,
 * three take none.
 */
package app.render;

public interface RenderCallback {

    void onResize(int width, float height, int index);

    void onSelect(int flag);

    void onVisibilityChange(int visibility);

    void onStart();

    void onStop();

    void onRefresh();
}
