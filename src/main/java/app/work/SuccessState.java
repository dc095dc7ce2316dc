/*
 * Success work state; the constructor passes its int straight to the base.
 */
package app.work;

public final class SuccessState extends app.bridge.WorkState {
    @Override
    public final String toString() {
        return "SUCCESS";
    }

    public SuccessState(int i) {
        super(i);
    }
}
