/*
 * Holds the views of one marker row, found once in the constructor so binding does not search the
 * layout again. It owns a per-holder checkbox listener and an edit-button click handler, both of
 * kind 1 and bound to this holder.
 */
package app.bookmark;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

/**
 * Marker row holder, the same shape as BookmarkHolder plus the colour swatch and marked text.
 */
public final class MarkerHolder extends RecyclerView.ViewHolder {
    public final ItemAdapter adapter;
    public final CheckBox checkBox;
    public final View colorView;
    public final TextView textView;
    public final TextView titleView;
    public final TextView countView;
    public final TextView dateView;
    public final CheckedChangeListener checkListener = new CheckedChangeListener(1, this);

    public MarkerHolder(ItemAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        checkBox = itemView.findViewById(R.id.marker_item_check);
        colorView = itemView.findViewById(R.id.marker_color);
        textView = itemView.findViewById(R.id.marker_text);
        titleView = itemView.findViewById(R.id.marker_title);
        countView = itemView.findViewById(R.id.marker_count);
        dateView = itemView.findViewById(R.id.marker_date);
        // findViewById returns null for an id missing from the layout, so the row layout must
        // contain marker_edit or construction throws.
        itemView.findViewById(R.id.marker_edit).setOnClickListener(new ClickHandler(1, this));
    }
}
