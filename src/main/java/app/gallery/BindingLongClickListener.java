/*
 * Long-click listener that queries the held ViewHolder's adapter position and returns false, so
 * the long click is reported as not consumed.
 */
package app.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BindingLongClickListener implements View.OnLongClickListener {

    public final AsyncListAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public BindingLongClickListener(AsyncListAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {

        RecyclerView.ViewHolder h = holder;

        h.getAdapterPosition();

        return false;
    }
}
