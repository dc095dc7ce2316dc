/*
 * Shared success and in-progress constants, each built with the value 5.
 */
package app.work;

public interface WorkStates {
    public static final SuccessState SUCCESS = new SuccessState(5);
    public static final InProgressState IN_PROGRESS = new InProgressState(5);
}
