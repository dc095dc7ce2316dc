/*
 * Holds one non-null viewer reference, fixed at construction.
 */
package jp.welvimex.android.mars.core;

import androidx.annotation.NonNull;

public final class ViewerHolder {

    @NonNull
    public final PagedSurfaceView viewer;

    public ViewerHolder(@NonNull PagedSurfaceView viewer) {
        this.viewer = viewer;
    }
}
