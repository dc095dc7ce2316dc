/*
 * Holds one of two kinds of listener store, chosen by constructor. The ViewerCore form keeps
 * ResultCallbacks in a SparseArray under ids counted up from 0. The PagedSurfaceView form keeps
 * DescriptionListeners in an ArrayList and sets nextId to -1. register works only on the first
 * form and setDescription only on the second; the other form fails its casts.
 */
package jp.welvimex.android.mars.core;

import android.os.Build;
import android.util.SparseArray;
import java.util.ArrayList;

public final class ViewItemRegistry {

    public final Object owner;
    public final Cloneable listeners;

    public int nextId;

    public ViewItemRegistry(ViewerCore owner) {
        this.owner = owner;
        listeners = new SparseArray<ResultCallback>();
        nextId = 0;
    }

    /** listener を登録し、割り当てた番号を返す。 */
    public static int register(ViewItemRegistry registry, ResultCallback listener) {
        ((SparseArray)registry.listeners).put(registry.nextId, listener);
        // The id is returned before it is incremented, so the first registration gets 0 and the
        // second gets 1.
        return registry.nextId++;
    }

    public ViewItemRegistry(PagedSurfaceView owner) {
        this.owner = owner;
        listeners = new ArrayList<DescriptionListener>();
        nextId = -1;
    }

    /** 説明文を設定し、待機中のリスナーへ一度だけ通知する。 */
    public void setDescription(String description) {
        final PagedSurfaceView owner = (PagedSurfaceView)this.owner;
        final ArrayList<DescriptionListener> listeners = (ArrayList<DescriptionListener>)this.listeners;
        // setStateDescription exists only from API level 30, so older systems set the content
        // description instead.
        if(Build.VERSION.SDK_INT < 30) {
            owner.setContentDescription(description);
        } else owner.setStateDescription(description);

        if(!listeners.isEmpty()) {
            // Snapshotting and then clearing means each waiting listener fires once. Listeners
            // added during the callbacks wait for the next description.
            final ArrayList<DescriptionListener> copy = new ArrayList<>(listeners);
            listeners.clear();

            final int n = copy.size();
            for(int i = 0; i < n; i++) {
                copy.get(i).accept(description);
            }
        }
    }
}
