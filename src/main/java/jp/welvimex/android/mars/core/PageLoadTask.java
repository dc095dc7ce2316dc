package jp.welvimex.android.mars.core;

/**
 * Registers the callback with the viewer's ViewItemRegistry, then queues a SendCommandTask
 * on ViewerCore carrying the returned id, the name and the type selected by the mode.
 */
public final class PageLoadTask implements Runnable {

    /** Command variant: 0, 1 or any other value, passed on as the SendCommandTask type 0, 1 or 2. */
    public final int mode;

    /** Owner viewer. */
    public final PagedSurfaceView viewer;

    /** String sent along with the command. */
    public final String name;

    /** Callback registered with the ViewItemRegistry. */
    public final ResultCallback callback;

    /**
     * Creates the task.
     *
     * @param viewer Owner viewer.
     * @param name String sent along with the command.
     * @param callback Callback registered with the ViewItemRegistry.
     * @param mode Command variant (0, 1 or any other value).
     */
    public PageLoadTask(PagedSurfaceView viewer, String name, ResultCallback callback, int mode) {
        // mode is kept as given; run() maps 0 to type 0, 1 to type 1 and every other value,
        // negative ones included, to type 2.
        this.mode = mode;
        this.viewer = viewer;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        // All three branches are the same apart from the type. The callback is registered here, so
        // its id exists before the command that carries it is queued.
        switch (mode) {
            case 0: {

                ViewerCore viewerCore = viewer.core;
                ViewItemRegistry viewItemRegistry = viewerCore.selectionCallback;
                final int textId = ViewItemRegistry.register(viewItemRegistry, callback);
                // This task only queues the write; SendCommandTask appends to the command buffer
                // later, on the main thread.
                viewerCore.runOnMainThread(new SendCommandTask(viewerCore, textId, name, 0));
            }
            break;
            case 1: {

                ViewerCore viewerCore = viewer.core;
                ViewItemRegistry viewItemRegistry = viewerCore.selectionCallback;
                final int textId = ViewItemRegistry.register(viewItemRegistry, callback);
                viewerCore.runOnMainThread(new SendCommandTask(viewerCore, textId, name, 1));
            }
            break;
            default: {

                ViewerCore viewerCore = viewer.core;
                ViewItemRegistry viewItemRegistry = viewerCore.selectionCallback;
                final int textId = ViewItemRegistry.register(viewItemRegistry, callback);
                viewerCore.runOnMainThread(new SendCommandTask(viewerCore, textId, name, 2));
            }
            break;
        }
    }
}
