/*
 * Feeds the public items list to rows inflated from R.layout.panel_item: each row shows its
 * resource's getText() and gets a click listener and a long-click listener, both built with this
 * adapter and the row's holder.
 */
package app.thumbnail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.gallery.ItemClickListener;
import app.gallery.ItemLongClickListener;
import app.panel.PanelFragment;
import epub.Resource;

/**
 * The spine resources of the open book; a click opens the resource in the viewer.
 */
public final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {
    public final PanelFragment consumer;
    /**
     * Read afresh on every getItemCount and bind, so after replacing or changing this list the
     * adapter must be notified before the rows show the new items.
     */
    public List<Resource> items = new ArrayList<>();

    public ThumbnailAdapter(PanelFragment consumer) {
        this.consumer = consumer;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.panel_item, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position) {
        holder.textView.setText(items.get(position).getText());
        // Both listeners are made anew on every bind and take the holder rather than the position;
        // kind 0 is passed to the click listener.
        holder.itemView.setOnClickListener(new ItemClickListener(this, holder, 0));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
    }
}
