/*
 * In-progress work state; toString gives IN_PROGRESS and the int goes to the base.
 */
package app.work;

public final class InProgressState extends app.bridge.WorkState {
    public InProgressState(int i) {
        super(i);
    }

    @Override
    public final String toString() {
        return "IN_PROGRESS";
    }
}
