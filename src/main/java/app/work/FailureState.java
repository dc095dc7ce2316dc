/*
 * Failure work state that keeps the throwable that caused it.
 */
package app.work;

public final class FailureState extends app.bridge.WorkState {
    public final Throwable throwable;

    public FailureState(Throwable th) {
        super(5);
        this.throwable = th;
    }

    @Override
    public final String toString() {
        // A null message prints as FAILURE (null).
        return "FAILURE (" + this.throwable.getMessage() + ")";
    }
}
