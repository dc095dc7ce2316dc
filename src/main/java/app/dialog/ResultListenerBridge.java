/*
 * Adapts each fragment result into a single ResultCallback call, reading fixed keys from the
 * bundle; requestKey is not consulted, and the stored kind is passed into the holder.
 */
package app.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import app.platform2.PlatformHolder;

/**
 * Hands a MessageDialogFragment result to its ResultCallback as a PlatformHolder: primary = EVENT,
 * secondary = RESULT, tertiary = the request's PAYLOAD, quaternary = the prompt's TEXT.
 */
public final class ResultListenerBridge implements FragmentResultListener {
    public final FragmentManager fragmentManager;
    public final String key;
    public final ResultCallback callback;
    public final int kind;

    public ResultListenerBridge(FragmentManager fragmentManager, String key, ResultCallback callback, int kind) {
        this.fragmentManager = fragmentManager;
        this.key = key;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
        Bundle result = bundle.getBundle(MessageDialogFragment.RESULT_KEY);
        // The event string is null when the bundle has no RESULT_EVENT_KEY entry.
        PlatformHolder holder = new PlatformHolder(bundle.getString(MessageDialogFragment.RESULT_EVENT_KEY), kind);
        // A missing RESULT bundle becomes an empty Bundle here, while quaternary below stays null.
        holder.secondary = result != null ? result : new Bundle();
        Bundle payload = bundle.getBundle("PAYLOAD");
        // Without a PAYLOAD entry, tertiary is left as the constructor set it.
        if (payload != null) {
            holder.tertiary = payload;
        }
        holder.quaternary = result != null ? result.getString("TEXT") : null;
        callback.onResult(holder);
    }
}
