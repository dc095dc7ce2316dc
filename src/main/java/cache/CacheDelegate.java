package cache;

/** Told when a page of an online book has been downloaded into the disk cache. */
public interface CacheDelegate {
    void onPageCached(String path);
}
