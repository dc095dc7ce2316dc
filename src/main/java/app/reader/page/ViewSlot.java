/*
 * Holds a fixed slot source plus a view, initially null, and an active flag.
 */
package app.reader.page;

import android.view.View;

import app.pager.SlotSource;

public final class ViewSlot {
    public View view = null;
    public boolean active = false;
    public final SlotSource source;

    public ViewSlot(SlotSource source) {
        this.source = source;
    }
}
