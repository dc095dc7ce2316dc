/*
 * TileJob carrying one thumbnail's position and ImageViewHolder. onError does nothing, so failures
 * are ignored.
 */
package app.gallery;

import tiles.TileJob;

public final class ThumbnailRequest extends TileJob {

    public final ImageViewHolder holder;
    public final int position;

    public ThumbnailRequest(int position, ImageViewHolder holder) {

        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onError(Throwable e) {

    }
}
