package jp.welvimex.android.mars.core;

import android.graphics.RectF;

import java.util.ArrayList;

/** A shown selection: the two handle rects, their types, its direction and its regions (Quads). */
public final class SelectionBounds {
    public final RectF startRect;
    public final RectF endRect;
    public final int startType;
    public final int endType;
    public final boolean reversed;
    public final ArrayList regions;

    public SelectionBounds(RectF startRect, RectF endRect, int startType, int endType, boolean reversed,
                           ArrayList regions) {
        this.startRect = startRect;
        this.endRect = endRect;
        this.startType = startType;
        this.endType = endType;
        this.reversed = reversed;
        this.regions = regions;
    }
}
