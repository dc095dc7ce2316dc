package app.reader2;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Base of the viewer screen: draws edge to edge, keeps the system bar, cutout and keyboard state
 * and lets the subclass show or hide the system bars.
 */
public abstract class ThemedActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public int toolbarVisibility;
    public Insets systemBarInsets;
    public Insets cutoutInsets;
    public boolean keyboardVisible;
    public boolean statusBarsShown;
    public boolean navigationBarsShown;
    public WindowInsetsControllerCompat insetsController;
    public SystemBarBackgrounds systemBarBackgrounds;

    public abstract void updateStatusBar();

    public abstract void updateNavBars();

    public final boolean isDarkTheme() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public final View getContentRoot() {
        return findViewById(android.R.id.content);
    }

    /** The toolbar sits below the status bar and any cutout, and clear of the side bars. */
    public final Insets getToolbarInsets() {
        Insets max = Insets.max(systemBarInsets, cutoutInsets);
        return Insets.of(max.left, max.top, max.right, 0);
    }

    /** Pads a view by the given insets. */
    public static void applyInsets(View view, Insets insets) {
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Follows the window insets: the toolbar is padded below the bars, the bar backgrounds are
     * sized, and the bars are shown or hidden again when the keyboard comes or goes.
     */
    public final void listenToInsets(ViewGroup root) {
        ViewCompat.setOnApplyWindowInsetsListener(getContentRoot(), (v, insets) -> {
            systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            keyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
            if (toolbar != null) {
                applyInsets(toolbar, getToolbarInsets());
            }
            if (systemBarBackgrounds != null) {
                systemBarBackgrounds.setInsets(systemBarInsets);
            }
            updateStatusBar();
            updateNavBars();
            return insets;
        });
        // Below API 30 the keyboard is only seen through the visible frame (see updateNavBars).
        getContentRoot().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (Build.VERSION.SDK_INT < 30) {
                updateNavBars();
            }
        });
    }

    /** The visible part of the window, for the keyboard check below API 30. */
    public final Rect visibleFrame() {
        Rect r = new Rect();
        getContentRoot().getWindowVisibleDisplayFrame(r);
        return r;
    }
}
