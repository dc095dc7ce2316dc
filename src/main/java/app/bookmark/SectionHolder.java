/*
 * Row holder for SectionAdapter, keeping the section_list container that each bind empties and
 * refills with a new inner list.
 */
package app.bookmark;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

public final class SectionHolder extends RecyclerView.ViewHolder {
    public final ViewGroup container;

    public SectionHolder(View parent) {
        super(parent);
        container = parent.findViewById(R.id.section_list);
    }
}
