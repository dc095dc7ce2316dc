package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.bookmark.ClickHandler;
import app.bridge.PluginBridge;
import app.reader2.LayoutConfig;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Adapter แสดง thumbnail แบบ grid
 *
 * ทำหน้าที่:
 * 1. bind ViewHolder
 * 2. request thumbnail
 * 3. รองรับการคลิก item
 */
public final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** ตัว inflate view */
    public final LayoutInflater inflater;

    /** จำนวนรูป */
    public int count;

    /** thumbnail loader */
    public final PluginBridge loader;

    /** item ที่ถูกเลือก */
    public int selectedPosition;

    /**
     * constructor
     *
     * @param context Android context
     * @param loader loader ของ thumbnail
     */
    public ImageAdapter(Context context, PluginBridge loader) {

        this.inflater = LayoutInflater.from(context);
        this.loader = loader;
    }

    /**
     * จำนวน item
     */
    @Override
    public int getItemCount() {
        // Returns count as last set. It starts at 0, so the grid stays empty until count is
        // assigned.
        return count;
    }

    /**
     * bind ViewHolder กับข้อมูล
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ImageViewHolder h = (ImageViewHolder) holder;

        TextView label = h.label;
        ImageView thumb = h.thumbnail;
        View view = h.itemView;

        /* แสดงหมายเลข */
        label.setText(String.valueOf(position + 1));

        /* highlight item ที่ถูกเลือก */
        if (selectedPosition != position) {

            // Recycled views are reset explicitly; otherwise an earlier highlight would remain.
            view.setBackgroundColor(0);

        } else {

            // Alpha 178 of 255 is about 70% opacity.
            view.setBackgroundColor(
                    Color.argb(178, 128, 128, 255)
            );
        }

        /* click listener */
        view.setOnClickListener(
                new ClickHandler(this, h)
        );

        /* ยกเลิก request เดิม */
        ThumbnailRequest oldRequest =
                (ThumbnailRequest) view.getTag();

        // The tag holds the request from this view's previous binding. Flagging it cancelled lets
        // the worker tell that it is stale.
        if (oldRequest != null) {
            oldRequest.cancelled = true;
        }

        /* สร้าง request ใหม่ */
        ThumbnailRequest request =
                new ThumbnailRequest(position, h);

        // The tag is replaced before loading, so the next rebind can cancel this request.
        view.setTag(request);

        /* ดึง bitmap จาก cache */
        Bitmap bmp =
                (Bitmap) loader.primary.cache.get(position);

        /* ถ้ามี cache → แสดงภาพทันที */
        if (bmp != null) {

            thumb.setImageBitmap(bmp);
            return;
        }

        /* ยังไม่มี → ลบภาพเดิม */
        thumb.setImageResource(android.R.color.transparent);

        /* ส่ง request ไป loader */
        loader.secondary.add(request);
    }

    /**
     * สร้าง ViewHolder ใหม่
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(
                R.layout.item_thumbnail,
                parent,
                false
        );

        return new ImageViewHolder(this, view);
    }
}
