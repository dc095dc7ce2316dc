/*
 * Abstract Runnable base that adds nothing, so subclasses must supply run.
 */
package app.reader.page;

public abstract class TaskRunnable implements Runnable {
}
