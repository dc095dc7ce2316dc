/*
 * Immutable named position within content, given as a fraction from 0 up to but not including 1.
 */
package jp.welvimex.android.mars.core;

import androidx.annotation.Nullable;

public final class PositionMarker {
    @Nullable
    public final String name;
    public final float progress;

    public PositionMarker(float progress, @Nullable String name) {
        // e.g. 0.999 is accepted, but 1.0 or -0.1 throws IllegalArgumentException.
        if (progress < 0.f || progress >= 1.f) {
            throw new IllegalArgumentException();
        }

        this.name = name;
        this.progress = progress;
    }
}
