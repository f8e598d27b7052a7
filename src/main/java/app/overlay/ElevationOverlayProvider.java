package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.R;

public class ElevationOverlayProvider {

  /**
   * This is the alpha of the accent layer: 2% of 255 is 5.1, which rounds to 5.
   */
  private static final int OVERLAY_ALPHA = Math.round(255 * 0.02f);
  private static final float ELEVATION_OFFSET = 2f;
  private static final float ELEVATION_SCALE = 4.5f;

  private final boolean enabled;

  private final int overlayColor;
  private final int accentColor;
  private final int surfaceColor;

  private final float density;

  /**
   * Creates a new elevation overlay provider using values from a theme context.
   *
   * <p>This method reads the following values from the theme context:
   *
   * <ul>
   *   <li>{@code R.attr.elevationOverlayEnabled} is used to determine if elevation overlays should
   *       be applied at all.
   *   <li>{@code R.attr.elevationOverlayColor} is used to determine the overlay color.
   *   <li>{@code R.attr.elevationOverlayAccentColor} is used to determine an accent color that will
   *       be used in addition to the overlay color in {@link #compositeOverlay(int, float)}.
   *   <li>{@code R.attr.colorSurface} is used to determine the starting surface color onto which
   *       the overlay color should be blended.
   * </ul>
   *
   * @param context The context used to read the values for the above attributes.
   */
  public ElevationOverlayProvider(@NonNull Context context) {
    // A missing theme attribute falls back to overlays disabled and color 0, fully transparent. A
    // transparent accent skips the accent layer in compositeOverlay.
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
        MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  /**
   * Takes the values directly instead of from a theme. density is pixels per dp, and a value of 0
   * or below makes every overlay amount 0.
   */
  public ElevationOverlayProvider(
      boolean enabled,
      @ColorInt int overlayColor,
      @ColorInt int accentColor,
      @ColorInt int surfaceColor,
      float density) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.accentColor = accentColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }

  /**
   * Calculates the 0-255 alpha component of a semitransparent overlay color that should be composed
   * on top of a surface at the given elevation.
   *
   * @param elevation The elevation value of a surface.
   */
  public int calculateOverlayAlpha(float elevation) {
    return Math.round(calculateOverlayAmount(elevation) * 255);
  }

  /**
   * Calculates the alpha (0.0 to 1.0) of a semitransparent overlay color that should be composed on
   * top of a surface at the given elevation.
   *
   * @param elevation The elevation value of a surface.
   */
  public float calculateOverlayAmount(float elevation) {
    // A non-positive density or elevation gives no overlay, which also keeps the division below
    // from dividing by zero.
    if (density <= 0 || elevation <= 0) {
      return 0;
    }

    // Converts the elevation from pixels to dp.
    float dpIshValue = elevation / density;

    // Worked example: elevation 8 px at density 2 is 4 dp. log1p(4) ≈ 1.609, times 4.5 ≈ 7.24,
    // plus 2 ≈ 9.24, divided by 100 ≈ 0.092. calculateOverlayAlpha turns that into round(0.092 *
    // 255) = 24.
    float amount =
        ((float) Math.log1p(dpIshValue) * ELEVATION_SCALE + ELEVATION_OFFSET) / 100;

    // The amount is capped at 1, fully opaque. The cap is only reached at very large elevations,
    // once log1p(dp) reaches 98 / 4.5 ≈ 21.8.
    return Math.min(amount, 1);
  }

  /**
   * Returns a new alpha composited color for use as a surface's background color, based on the
   * provided elevation added to the parent elevation of the surface.
   *
   * @param color The base color of the surface onto which an overlay should be composited.
   * @param elevation The elevation of the surface, in current display pixels.
   * @param surface The surface that {@code color} is used on.
   * @see #compositeOverlay(int, float)
   * @see #compositeOverlayIfNeeded(int, float)
   * @see #compositeOverlayIfNeededWithView(int, float, View)
   * @see #compositeSurfaceOverlay(float)
   * @see #compositeSurfaceOverlayWithView(float, View)
   */
  @ColorInt
  public int compositeOverlayWithElevation(
      @ColorInt int color, float elevation, @NonNull View surface) {
    // The value from getParentElevation is added, so the overlay follows the combined elevation.
    float parentElevation = getParentElevation(surface);
    return compositeOverlay(color, elevation + parentElevation);
  }

  /**
   * Returns an alpha composited color by compositing the {@code overlayColor} with a semitransparent
   * overlay whose alpha is based on the provided {@code elevation}.
   *
   * <p>The provided {@code color} is composited as if it were opaque, and its original alpha is
   * applied to the result. If an accent color is set, it is layered on top as well.
   *
   * @param color The base color of the surface onto which an overlay should be composited.
   * @param elevation The elevation of the surface, in current display pixels.
   */
  @ColorInt
  public int compositeOverlay(@ColorInt int color, float elevation) {
    float alphaMultiplier = calculateOverlayAmount(elevation);
    // Saved before color is reassigned on the next line, then restored as the last step.
    int colorAlpha = Color.alpha(color);
    color = ColorUtils.setAlphaComponent(color, 255);
    int compositeColor = MaterialColors.layer(color, overlayColor, alphaMultiplier);

    // The accent is layered only when some overlay applies and an accent color is set.
    if (alphaMultiplier > 0.0f && accentColor != Color.TRANSPARENT) {
      compositeColor =
          MaterialColors.layer(
              compositeColor, ColorUtils.setAlphaComponent(accentColor, OVERLAY_ALPHA));
    }

    return ColorUtils.setAlphaComponent(compositeColor, colorAlpha);
  }

  /**
   * Returns an alpha composited color by compositing the {@code overlayColor} with a semitransparent
   * overlay whose alpha is based on the provided {@code elevation}, only if elevation overlays are
   * enabled and the provided {@code color}, ignoring its alpha, is the same as the {@code
   * surfaceColor}. Otherwise the {@code color} is returned as-is.
   *
   * @param color The base color of the surface onto which an overlay should be composited.
   * @param elevation The elevation of the surface, in current display pixels.
   * @see #compositeOverlay(int, float)
   * @see #compositeOverlayWithElevation(int, float, View)
   * @see #compositeOverlayIfNeededWithView(int, float, View)
   * @see #compositeSurfaceOverlay(float)
   * @see #compositeSurfaceOverlayWithView(float, View)
   */
  @ColorInt
  public int compositeOverlayIfNeeded(@ColorInt int color, float elevation) {
    boolean shouldApplyOverlay = enabled && isSurfaceColor(color);
    return shouldApplyOverlay ? compositeOverlay(color, elevation) : color;
  }

  /**
   * Returns a new compositeOverlayIfNeeded(color, elevation + elevation of parentView).
   *
   * @param color The base color of the surface onto which an overlay should be composited.
   * @param elevation The elevation of the surface, in current display pixels.
   * @param parentSurface The View whose elevation will be added to {@code elevation}.
   * @see #compositeOverlay(int, float)
   * @see #compositeOverlayWithElevation(int, float, View)
   * @see #compositeOverlayIfNeeded(int, float)
   * @see #compositeSurfaceOverlay(float)
   * @see #compositeSurfaceOverlayWithView(float, View)
   */
  @ColorInt
  public int compositeOverlayIfNeededWithView(
      @ColorInt int color, float elevation, @NonNull View parentSurface) {
    float parentElevation = getParentElevation(parentSurface);
    return compositeOverlayIfNeeded(color, elevation + parentElevation);
  }

  /**
   * Returns a new compositeOverlayIfNeeded(surfaceColor, elevation).
   *
   * @param elevation The elevation of the surface, in current display pixels.
   * @see #compositeOverlay(int, float)
   * @see #compositeOverlayWithElevation(int, float, View)
   * @see #compositeOverlayIfNeeded(int, float)
   * @see #compositeOverlayIfNeededWithView(int, float, View)
   * @see #compositeSurfaceOverlayWithView(float, View)
   */
  @ColorInt
  public int compositeSurfaceOverlay(float elevation) {
    return compositeOverlayIfNeeded(surfaceColor, elevation);
  }

  /**
   * Returns a new compositeOverlayIfNeeded(surfaceColor, elevation + parent elevation).
   *
   * @param elevation The elevation of the surface, in current display pixels.
   * @param parentSurface The View whose elevation will be added to {@code elevation}.
   * @see #compositeOverlay(int, float)
   * @see #compositeOverlayWithElevation(int, float, View)
   * @see #compositeOverlayIfNeeded(int, float)
   * @see #compositeOverlayIfNeededWithView(int, float, View)
   * @see #compositeSurfaceOverlay(float)
   */
  @ColorInt
  public int compositeSurfaceOverlayWithView(float elevation, @NonNull View parentSurface) {
    float parentElevation = getParentElevation(parentSurface);
    return compositeSurfaceOverlay(elevation + parentElevation);
  }

  public float getParentElevation(@NonNull View parentSurface) {
    return ViewUtils.getParentAbsoluteElevation(parentSurface);
  }

  /**
   * The alpha of color is ignored, but surfaceColor is compared as stored.
   */
  private boolean isSurfaceColor(@ColorInt int color) {
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }

  public @ColorInt int getOverlayColor() {
    return overlayColor;
  }

  public @ColorInt int getSurfaceColor() {
    return surfaceColor;
  }

  public boolean isThemeElevationOverlayEnabled() {
    return enabled;
  }
}
