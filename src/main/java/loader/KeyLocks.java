package loader;

import java.util.concurrent.ConcurrentHashMap;

/** One lock object per key, so work on one path is serialized without blocking other paths. */
public final class KeyLocks {
    private static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<>();

    private KeyLocks() {
    }

    public static Object lockFor(String key) {
        return LOCKS.computeIfAbsent(key, k -> new Object());
    }
}
