package jp.welvimex.android.mars.core;

import android.util.SparseArray;

/** Hands out int ids for objects waiting on an engine reply; ids rise from 1. */
public final class IdRegistry {
    public final SparseArray<Object> entries;
    public int lastId;

    public IdRegistry(int capacity, boolean unused) {
        this.entries = new SparseArray<>(capacity);
    }

    public IdRegistry(int capacity) {
        this.entries = new SparseArray<>(capacity);
    }

    public synchronized int put(Object value) {
        int id = ++lastId;
        entries.put(id, value);
        return id;
    }

    public int add(Object value) {
        return put(value);
    }

    public int register(Object value) {
        return put(value);
    }

    public synchronized Object get(int id) {
        return entries.get(id);
    }

    /** Returns the object and forgets the id. */
    public synchronized Object take(int id) {
        Object value = entries.get(id);
        entries.remove(id);
        return value;
    }
}
