package app.reader.page;

import java.util.concurrent.ExecutorService;

/** The loader for range texts, the counter that names its requests ("id1", "id2" ...) and its executor. */
public final class PageLoaderHolder {
    public int counter;
    public PageLoader loader;
    public ExecutorService executor;
}
