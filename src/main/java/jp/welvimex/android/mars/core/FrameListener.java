package jp.welvimex.android.mars.core;

import java.util.ArrayList;

/** Receives the engine's per-frame state and search events; every callback does nothing by default. */
public abstract class FrameListener {
    /** A new paging state arrived (ViewerCore.onUpdateStates). */
    public void applyStateChange() {
    }

    /** The flag word of a spread changed. */
    public void refreshLayout() {
    }

    /** Item positions of the shown spread (message 13); index is the focused slot. */
    public void updatePageList(int index, ArrayList list) {
    }

    /** The reading direction was reported (message 6). */
    public void updateLayoutMode() {
    }

    /** The engine reset its state (message 1). */
    public void resetState() {
    }

    /** The focused search match moved. */
    public void onPageChanged() {
    }

    public void onSearchFinished() {
    }

    /** A search reached the end of the book without wrapping. */
    public void abortSearch() {
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public void onReset() {
    }
}
