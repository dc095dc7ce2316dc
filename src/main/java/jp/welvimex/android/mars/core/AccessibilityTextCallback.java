/*
 * Receives the text pieces gathered for the selection's page ranges and joins them into one
 * accessibility description on the owning registry, provided the request is still the newest and
 * the selection still matches.
 */
package jp.welvimex.android.mars.core;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class AccessibilityTextCallback implements ResultCallback<String[]> {
    @NonNull
    public final ViewItemRegistry owner;
    /**
     * Copy of owner.nextId taken when the request was issued; a later request increments nextId,
     * so this callback's result is dropped.
     */
    public final int requestId;

    public AccessibilityTextCallback(
        @NonNull ViewItemRegistry owner,
        int requestId,
        @NonNull ArrayList<Pair<Integer, Integer>> list
    ) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public final void accept(String[] texts) {
        ViewItemRegistry owner = this.owner;
        PagedSurfaceView surfaceView = (PagedSurfaceView) owner.owner;
        SelectionSet selection = surfaceView.gestureState;

        // Ignore results of outdated requests
        if (!selection.matchesPair() || this.requestId != owner.nextId) {
            return;
        }

        // Changes are announced politely only while the view holds accessibility focus; otherwise
        // the live region is switched off, so the new description is not spoken.
        if (surfaceView.isAccessibilityFocused()) {
            surfaceView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        } else {
            surfaceView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
        }

        StringBuilder sb = new StringBuilder();
        // Null pieces are skipped and the rest are joined with no separator, e.g. {"A", null, "B"}
        // becomes "AB".
        for (String s : texts) {
            if (s != null) {
                sb.append(s);
            }
        }

        owner.setDescription(sb.toString());
    }
}
