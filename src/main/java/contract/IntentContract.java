package contract;

import android.content.Intent;

import androidx.fragment.app.A_2;

import compat.ImmediateResult;

/**
 * Default returns null; subclasses may override to hand back an immediate result.
 */
public abstract class IntentContract<I, O> {
    public abstract Intent createIntent(A_2 context, I i);

    public abstract O parseResult(int i, Intent intent);

    public ImmediateResult getSynchronousResult(A_2 context, I i) {
        return null;
    }
}
