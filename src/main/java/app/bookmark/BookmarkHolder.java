/*
 * Holds the views of one bookmark row and wires its two inputs. The edit button goes through
 * ClickHandler kind 0 to the adapter's clickHandler, and checkListener (CheckedChangeListener kind
 * 0) goes to its checkHandler. ItemAdapter attaches checkListener during each bind, not here.
 */
package app.bookmark;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

public final class BookmarkHolder extends RecyclerView.ViewHolder {
    public final ItemAdapter adapter;
    public final CheckBox checkBox;
    public final TextView titleView;
    public final TextView countView;
    public final TextView dateView;
    public final CheckedChangeListener checkListener = new CheckedChangeListener(0, this);

    public BookmarkHolder(ItemAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        checkBox = itemView.findViewById(R.id.book_mark_item_check);
        titleView = itemView.findViewById(R.id.book_mark_title);
        countView = itemView.findViewById(R.id.book_mark_count);
        dateView = itemView.findViewById(R.id.book_mark_date);
        ImageView editButton = itemView.findViewById(R.id.book_mark_edit);
        editButton.setOnClickListener(new ClickHandler(0, this));
    }
}
