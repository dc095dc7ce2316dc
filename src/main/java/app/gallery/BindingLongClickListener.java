package app.gallery;

import android.view.View;

import app.recycler.ViewHolder;

public final class BindingLongClickListener implements View.OnLongClickListener {

    public final AsyncListAdapter adapter;
    public final ViewHolder holder;

    public BindingLongClickListener(AsyncListAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Always returns false, so the long click is not consumed and other handlers still receive it.
     */
    @Override
    public boolean onLongClick(View v) {

        ViewHolder h = holder;

        h.getPosition();

        return false;
    }
}
