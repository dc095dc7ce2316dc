package app.thumbnail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

/**
 * One row of the panel: the text of a spine resource.
 */
public final class ThumbnailHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public ThumbnailHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.panel_item_text);
    }
}
