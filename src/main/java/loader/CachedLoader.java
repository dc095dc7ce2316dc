package loader;

import android.util.LruCache;

import java.lang.reflect.ParameterizedType;

/**
 * Values of one type kept by path in a shared LruCache; an entry of another type counts as a miss.
 * valueClass is the type argument the subclass gives.
 */
public abstract class CachedLoader<T> {
    public final LruCache entries;
    public final Class<T> valueClass;

    @SuppressWarnings("unchecked")
    public CachedLoader(LruCache entries) {
        this.entries = entries;
        this.valueClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
