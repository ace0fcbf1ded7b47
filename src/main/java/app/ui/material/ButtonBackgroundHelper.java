/*
 * Builds a button background as a RippleDrawable. Its content is an InsetDrawable around a
 * two-layer LayerDrawable, with a transparent surface layer and a tinted, stroked background
 * layer, and its mask is a white shape drawable. The fields hold the current style:
 * rebuildBackground turns them into fresh drawables and installs the result on the button, while
 * setShapeAppearance and updateStroke patch the installed layers in place by fixed indices. Until
 * rebuildBackground has run, rippleDrawable is null, so the lookups return null and
 * setShapeAppearance only stores the model.
 */
package app.ui.material;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import color.ThemeColors;

import com.google.android.material.button.MaterialButton;

import ripple.RippleColors;

import rs.device.configurator.R;

import shape.ShapeAware;
import shape.ShapeBackgroundDrawable;
import shape.ShapeModel;

/**
 * Builds and updates the layered ripple background of a {@link MaterialButton}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ButtonBackgroundHelper {


    public final MaterialButton button;

    /**
     * Insets in pixels, applied around the layer list by the InsetDrawable; a change takes effect
     * only when rebuildBackground runs.
     */
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public int cornerRadius;
    public int strokeWidth;

    @Nullable
    public PorterDuff.Mode backgroundTintMode;

    // When set, the surface layer's stroke uses the theme's colorSurface.
    public boolean useSurfaceColor = false;
    @Nullable
    public ColorStateList backgroundTint;
    @Nullable
    public ColorStateList strokeColor;
    @Nullable
    public ColorStateList rippleColor;
    @NonNull
    public ShapeModel shapeAppearance;
    @Nullable
    public ShapeBackgroundDrawable rippleMask;
    // When set, changing the insets does not rebuild the background.
    public boolean backgroundOverridden = false;
    public RippleDrawable rippleDrawable;
    public boolean toggled;
    public boolean elevated = false;
    public int elevation;

    public ButtonBackgroundHelper(MaterialButton button, @NonNull ShapeModel shapeAppearance) {
      this.button = button;
      this.shapeAppearance = shapeAppearance;
    }

    public final void setShapeAppearance(@NonNull ShapeModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        if (getShape(false) != null) {
            getShape(false).setShapeAppearanceModel(shapeAppearance);
        }
        if (getShape(true) != null) {
            getShape(true).setShapeAppearanceModel(shapeAppearance);
        }
        if (getMaskShape() != null) {
            getMaskShape().setShapeAppearanceModel(shapeAppearance);
        }
    }

    public final void rebuildBackground() {
        ShapeBackgroundDrawable background = new ShapeBackgroundDrawable(shapeAppearance);
        background.initFromContext(button.getContext());
        DrawableCompat.setTintList(background, backgroundTint);
        PorterDuff.Mode tintMode = backgroundTintMode;
        if (tintMode != null) {
            DrawableCompat.setTintMode(background, tintMode);
        }
        background.setStrokeList(strokeWidth, strokeColor);
        ShapeBackgroundDrawable surface = new ShapeBackgroundDrawable(shapeAppearance);
        surface.setTint(Color.TRANSPARENT);
        // The surface layer draws no fill. Its stroke has the same width as the background stroke
        // and is the theme's colorSurface when useSurfaceColor is set, otherwise transparent.
        surface.setStrokeColor(strokeWidth, useSurfaceColor ? ThemeColors.resolveColor(button, R.attr.colorSurface) : Color.TRANSPARENT);
        // The mask is tinted white, fully opaque, so the ripple is clipped to the shape outline.
        DrawableCompat.setTint(rippleMask = new ShapeBackgroundDrawable(shapeAppearance), Color.WHITE);
        ColorStateList rippleColors = RippleColors.sanitize(rippleColor);
        Drawable[] layers = {surface, background};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
        button.setInternalBackground(rippleDrawable = new RippleDrawable(rippleColors, insetDrawable, rippleMask));
        // This runs after rippleDrawable is reassigned above, so getShape returns the new
        // background layer and the elevation lands on the drawable just installed.
        ShapeBackgroundDrawable shape = getShape(false);
        if (shape != null) {
            shape.setElevation(elevation);
        }
    }

    public final void updateStroke() {
        ShapeBackgroundDrawable background = getShape(false);
        ShapeBackgroundDrawable surface = getShape(true);
        if (background != null) {
            background.setStrokeList(strokeWidth, strokeColor);
            // The surface stroke is refreshed only when the background layer exists as well.
            if (surface != null) {
                surface.setStrokeColor(strokeWidth, useSurfaceColor ? ThemeColors.resolveColor(button, R.attr.colorSurface) : Color.TRANSPARENT);
            }
        }
    }

    @Nullable
    public final ShapeAware getMaskShape() {
        LayerDrawable ripple = rippleDrawable;
        if (ripple != null && ripple.getNumberOfLayers() > 1) {
            // RippleDrawable keeps the content at layer 0 and the mask as a later layer. As built
            // by rebuildBackground it has exactly two layers, so index 1 is the mask; when more
            // than two layers exist, index 2 is used.
            return (ShapeAware) (rippleDrawable.getNumberOfLayers() > 2 ? rippleDrawable.getDrawable(2) : rippleDrawable.getDrawable(1));
        }
        return null;
    }

    // The surface layer is at index 0 of the inset layer list, the background at index 1.
    @Nullable
    public final ShapeBackgroundDrawable getShape(boolean surface) {
        LayerDrawable ripple = rippleDrawable;
        if (ripple != null && ripple.getNumberOfLayers() > 0) {
            // Unwraps ripple layer 0, the InsetDrawable, to reach the inner layer list and picks
            // the index named above.
            return (ShapeBackgroundDrawable) ((LayerDrawable) ((InsetDrawable) rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
        }
        return null;
    }

    public final void setVerticalInsets(@Dimension int top, @Dimension int bottom) {
        int paddingStart = ViewCompat.getPaddingStart(button);
        int paddingTop = button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(button);
        int paddingBottom = button.getPaddingBottom();
        int oldTop = insetTop;
        int oldBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;
        if (!backgroundOverridden) {
            rebuildBackground();
        }
        // Padding is read before the change and shifted by the inset difference, so the content
        // keeps its spacing from the visible background. For example, top padding 10 with insetTop
        // changed from 6 to 4 becomes 10 + 4 - 6 = 8. Start and end padding are written back
        // unchanged.
        ViewCompat.setPaddingRelative(button, paddingStart, paddingTop + top - oldTop, paddingEnd, paddingBottom + bottom - oldBottom);
    }
}
