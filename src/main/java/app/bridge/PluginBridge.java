package app.bridge;

import app.gallery.ImageDecodeWorker;
import app.reader2.LayoutConfig;

import tiles.TileWorker;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The thumbnail strip's loader: the layout config whose cache holds the thumbnails, the queue of
 * thumbnail requests and the decode worker that serves it, started here and stopped by the viewer.
 */
public final class PluginBridge {
    public final LayoutConfig primary;
    public final LinkedBlockingQueue secondary = new LinkedBlockingQueue();
    public final TileWorker[] tertiary = new TileWorker[1];

    public PluginBridge(LayoutConfig layoutConfig) {
        this.primary = layoutConfig;
        for (int i = 0; i < tertiary.length; i++) {
            tertiary[i] = new ImageDecodeWorker(secondary, layoutConfig);
            tertiary[i].start();
        }
    }
}
