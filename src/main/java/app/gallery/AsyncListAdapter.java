package app.gallery;

import app.bridge.PluginHandler;
import app.bookmark.ActionHandler;
import app.reader.page.MultiCallbackAdapter;
import app.recycler.AdapterObserver;
import app.recycler.AsyncDiffer;
import app.recycler.DiffConfig;
import app.recycler.RecyclerAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adapter สำหรับ RecyclerView
 * ใช้ AsyncDiffer 
 */
public abstract class AsyncListAdapter extends RecyclerAdapter {

    public final AsyncDiffer differ;
    public ActionHandler listener;

    /**
     * Constructor
     *
     * @param config config ของ DiffUtil
     */
    public AsyncListAdapter(DiffConfig config) {

        AdapterObserver observer = new AdapterObserver(this);

        Object mainExecutor = AsyncDiffer.mainExecutor;

        MultiCallbackAdapter callback = new MultiCallbackAdapter(this);

        // สร้าง executor สำหรับคำนวณ diff เมื่อยังไม่มี
        synchronized (DiffConfig.executorLock) {
            if (DiffConfig.diffExecutor == null) {
                DiffConfig.diffExecutor = Executors.newFixedThreadPool(2);
            }
        }

        ExecutorService executor = DiffConfig.diffExecutor;

        differ = new AsyncDiffer(
                callback,
                new PluginHandler(
                        22,
                        executor,
                        config,
                        false
                )
        );

        // register observer
        differ.listeners.add(observer);
    }

    /**
     * ขนาดของ list ปัจจุบัน
     */
    @Override
    public int getItemCount() {
        // Count and lookup both read the differ's list, so getItem accepts positions 0 to
        // getItemCount() - 1.
        return differ.items.size();
    }

    /**
     * ดึง item ของ adapter
     *
     * @param position ตำแหน่ง item
     */
    public Object getItem(int position) {
        return differ.items.get(position);
    }

    /**
     * ส่ง list ใหม่เข้า adapter
     *
     * @param list list ของ item
     * @param callback callback เรียกหลัง diff เสร็จ
     */
    public void submitList(ArrayList list, Runnable callback) {
        differ.submit(list, callback);
    }

    /**
     * แจ้งว่า item มีการเปลี่ยนแปลง
     *
     * @param item item ที่ต้องการแจ้ง
     */
    public void removeItem(Object item) {

        int pos = differ.items.indexOf(item);

        // Items that are not in the list are ignored. indexOf uses equals, so only the first equal
        // item is refreshed.
        if (pos < 0) return;

        // A null payload asks for a full rebind of that one row.
        observable.notifyItemRangeChanged(pos, 1, null);
    }
}
