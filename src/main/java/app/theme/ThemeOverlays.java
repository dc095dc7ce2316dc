package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.R;

public abstract class ThemeOverlays {

    /** Get the sets of attrs for theme wrapping. */
    public static final int[] themeAttrs = {
        android.R.attr.theme,
        R.attr.theme
    };

    /** Get the sets of attrs for theme overlay. */
    public static final int[] styleAttrs = {
        R.attr.materialThemeOverlay,
    };

    /**
     * Wraps baseContext in a ContextThemeWrapper carrying the overlay found at styleAttrs[0], resolved through
     * themeOverlays and defTheme. The base context comes back unchanged when no overlay is set or
     * when it is already a ContextThemeWrapper holding that same overlay, so the same overlay is never wrapped
     * twice.
     */
    public static Context createOverlayContext(
            Context baseContext, AttributeSet attrs, int themeOverlays, int defTheme) {
        TypedArray styleAttributes = baseContext.obtainStyledAttributes(attrs, styleAttrs, themeOverlays, defTheme);
        int themeId = styleAttributes.getResourceId(0, 0);
        styleAttributes.recycle();

        boolean overlayModeTheme = baseContext instanceof ContextThemeWrapper && ((ContextThemeWrapper) baseContext).getThemeResId() == themeId;

        // Wrap only when an overlay is set and the context does not already carry it
        if (themeId != 0 && !overlayModeTheme) {
            ContextThemeWrapper context = new ContextThemeWrapper(baseContext, themeId);
            styleAttributes = baseContext.obtainStyledAttributes(attrs, themeAttrs);
            int androidTheme = styleAttributes.getResourceId(0, 0);
            int appTheme = styleAttributes.getResourceId(1, /* defValue= */ 0);
            styleAttributes.recycle();

            // The android theme wins over the app theme when both are set
            final boolean useAppTheme = (appTheme != 0);
            if (useAppTheme || androidTheme != 0) {
                // The true argument lets the view's theme override values the overlay already set.
                context.getTheme()
                        .applyStyle(androidTheme != 0 ? androidTheme : appTheme, true);
            }
            return context;
        }
        return baseContext;
    }
}
