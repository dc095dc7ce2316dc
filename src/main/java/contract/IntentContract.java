package contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Default returns null; subclasses may override to hand back an immediate result.
 */
public abstract class IntentContract<I, O> {
    public abstract Intent createIntent(Context context, I i);

    public abstract O parseResult(int i, Intent intent);

    public ActivityResultContract.SynchronousResult<O> getSynchronousResult(Context context, I i) {
        return null;
    }
}
