package app.gallery;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.ActionHandler;

import java.util.List;

/**
 * Adapter สำหรับ RecyclerView
 * ใช้ AsyncListDiffer
 */
public abstract class AsyncListAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {

    public ActionHandler listener;

    /**
     * Constructor
     *
     * @param config config ของ DiffUtil
     */
    public AsyncListAdapter(DiffUtil.ItemCallback config) {
        super(config);
    }

    /**
     * ดึง item ของ adapter
     *
     * @param position ตำแหน่ง item
     */
    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * ส่ง list ใหม่เข้า adapter
     *
     * @param list list ของ item
     * @param callback callback เรียกหลัง diff เสร็จ
     */
    @Override
    public void submitList(List list, Runnable callback) {
        super.submitList(list, callback);
    }

    /**
     * แจ้งว่า item มีการเปลี่ยนแปลง
     *
     * @param item item ที่ต้องการแจ้ง
     */
    public void removeItem(Object item) {

        int pos = getCurrentList().indexOf(item);

        // Items that are not in the list are ignored. indexOf uses equals, so only the first equal
        // item is refreshed.
        if (pos < 0) return;

        // A null payload asks for a full rebind of that one row.
        notifyItemRangeChanged(pos, 1, null);
    }
}
