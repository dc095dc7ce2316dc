/*
 * Saved view state that adds a scroll position, a selected index and a nested adapter Parcelable
 * to the base view state.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.parcel.SavedStateCreator;

public final class PositionSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<PositionSavedState> CREATOR = new SavedStateCreator(1);
    
    public int scrollPosition;
    public int selectedIndex;
    public Parcelable adapterState;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The base state is written first and the reading constructor consumes fields in the same
        // order; reordering either side corrupts restored values.
        super.writeToParcel(out, flags);
        out.writeInt(scrollPosition);
        out.writeInt(selectedIndex);
        out.writeParcelable(adapterState, flags);
    }

    public PositionSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        scrollPosition = in.readInt();
        selectedIndex = in.readInt();
        // The loader resolves the nested adapter state's class; a null written there reads back as
        // null.
        adapterState = in.readParcelable(loader);
    }

    /**
     * Used when saving: the int fields start at 0 and adapterState at null until set.
     */
    public PositionSavedState(Parcelable superState) {
        super(superState);
    }
}
