package app.gallery.lib;

import app.bridge.PluginHandler;
import app.reader.page.MultiCallbackAdapter;
import app.recycler.AdapterObserver;
import app.recycler.AsyncDiffer;
import app.recycler.DiffConfig;
import app.recycler.RecyclerAdapter;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The AsyncListDiffer set-up that app.gallery.AsyncListAdapter copied from RecyclerView's ListAdapter, which it
 * now extends; kept out of the build.
 */
final class AsyncListAdapter {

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
}
