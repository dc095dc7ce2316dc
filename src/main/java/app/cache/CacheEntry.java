package app.cache;

/** A cached value with a priority; ViewerLruCache kind 2 weighs it by that priority. */
public class CacheEntry {
    public int priority;
}
