/*
 * Keeps, for one inflated thumbnail item view, its owning adapter plus the ImageView found under
 * img_thumb and the TextView under label. Binding code can then reach them without repeating
 * findViewById lookups.
 */
package app.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

/**
 * ViewHolder สำหรับแสดง thumbnail
 */
public final class ImageViewHolder extends RecyclerView.ViewHolder {

    public final ImageAdapter adapter;

    /** รูป thumbnail */
    public final ImageView thumbnail;

    /** text label */
    public final TextView label;

    /**
     * constructor
     *
     * @param view view ของ item
     */
    public ImageViewHolder(ImageAdapter adapter, View view) {

        super(view);
        this.adapter = adapter;

        this.thumbnail =
                view.findViewById(R.id.img_thumb);

        this.label =
                view.findViewById(R.id.label);
    }
}
