/*
 * Feeds one list of the bookmark screen, either bookmarks (mode 0) or markers (mode 1), fixed by
 * which constructor is used. onCreateViewHolder inflates the matching row layout and holder.
 * onBindViewHolder fills that holder from the item at the position: check state, memo title, count
 * and date, plus colour and text for markers. The two ActionHandlers given at construction are
 * what the holders' checkbox and click listeners call, through checkHandler and clickHandler.
 */
package app.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.bridge.WorkState;
import app.gallery.AsyncListAdapter;
import app.gallery.BindingLongClickListener;
import app.gallery.ItemClickListener;

import app.model.BookmarkData;
import app.model.ItemData;
import app.model.MarkerData;

public final class ItemAdapter extends AsyncListAdapter {
    public final Object checkHandler;
    public final ActionHandler clickHandler;
    /**
     * mode 0 pairs with ItemDiffCallback(0) and bookmark rows, and 1 with ItemDiffCallback(1) and
     * marker rows. Each constructor sets both to match.
     */
    public final int mode;

    public ItemAdapter(ActionHandler checkHandler, ActionHandler clickHandler) {
        super(new ItemDiffCallback(0));
        mode = 0;
        this.checkHandler = checkHandler;
        this.clickHandler = clickHandler;
    }

    /**
     * The byte parameter only tells this constructor apart from the bookmark one; its value is
     * never read.
     */
    public ItemAdapter(ActionHandler checkHandler, ActionHandler clickHandler, byte dummy) {
        super(new ItemDiffCallback(1));
        mode = 1;
        this.checkHandler = checkHandler;
        this.clickHandler = clickHandler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any mode other than 0 builds a marker row. Inflating with attachToRoot false leaves
        // attaching the view to the RecyclerView.
        switch (mode) {
            case 0:
                return new BookmarkHolder(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bookmark_item, parent, false));
            default:
                return new MarkerHolder(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.marker_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (mode) {
            case 0: {
                BookmarkHolder bookmarkHolder = (BookmarkHolder) holder;
                View view = bookmarkHolder.itemView;
                // New click and long-click listeners are made on every bind, each bound to this
                // adapter and holder.
                view.setOnClickListener(new ItemClickListener(this, bookmarkHolder, 1));
                view.setOnLongClickListener(new BindingLongClickListener(this, bookmarkHolder));
                ListItem item = (BookmarkItem) this.getItem(position);
                ItemData data = (BookmarkData) item.data;
                CompoundButton checkBox = bookmarkHolder.checkBox;
                // The listener is removed before setChecked so that restoring a recycled row's
                // stored state does not reach checkHandler as a user toggle. It is put back right
                // afterwards.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(item.selected);
                checkBox.setOnCheckedChangeListener(bookmarkHolder.checkListener);

                Context context = view.getContext();
                String memo = data.memo;
                // A null memo is shown as an empty string inside the format.
                bookmarkHolder.titleView.setText(context.getString(R.string.bookmark_format, memo == null? "": memo));
                int count = item.count;
                TextView countView = bookmarkHolder.countView;
                // Any count below 1, such as the -1 that every new ListItem starts with, shows the
                // unknown text. A count of 3 is formatted into the count string.
                countView.setText(count < 1? context.getString(R.string.bookmark_count_unknown): context.getString(R.string.bookmark_count, count));
                String date = data.creationDate;
                // A null creation date is formatted as an empty string.
                bookmarkHolder.dateView.setText(context.getString(R.string.bookmark_date_format, date != null? date: ""));
                break;
            }
            default: {
                MarkerHolder markerHolder = (MarkerHolder) holder;
                View view = markerHolder.itemView;
                view.setOnClickListener(new ItemClickListener(this, markerHolder, 1));
                view.setOnLongClickListener(new BindingLongClickListener(this, markerHolder));
                ListItem item = (MarkerItem) this.getItem(position);
                MarkerData data = (MarkerData) item.data;
                CompoundButton checkBox = markerHolder.checkBox;
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(item.selected);
                checkBox.setOnCheckedChangeListener(markerHolder.checkListener);
                // Marker rows also show the annotation colour and the marked text.
                WorkState.applyColor(markerHolder.colorView, data.annotation.color);
                markerHolder.textView.setText(data.text);

                Context context = view.getContext();
                String memo = data.memo;
                markerHolder.titleView.setText(context.getString(R.string.marker_format, memo == null? "": memo));
                int count = item.count;
                TextView countView = markerHolder.countView;
                // Same rules as for bookmark rows: a null memo or date becomes empty, and a count
                // below 1 shows the unknown text.
                countView.setText(count < 1? context.getString(R.string.marker_count_unknown): context.getString(R.string.marker_count, count));
                String date = data.creationDate;
                markerHolder.dateView.setText(context.getString(R.string.marker_date_format, date != null? date: ""));
                break;
            }
        }
    }
}
