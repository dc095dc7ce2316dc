/*
 * A plain view that can take focus in touch mode and keeps the system accessibility manager it
 * fetched from its context when built.
 */
package app.reader.page;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityFocusView extends View {
    public final AccessibilityManager accessibilityManager;

    public AccessibilityFocusView(Context context) {
        super(context);
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        setFocusableInTouchMode(true);
    }
}
