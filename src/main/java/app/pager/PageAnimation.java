/*
 * Frame-driven animation: run does the work, cancel stops it, and isActive reports whether it is
 * still running.
 */
package app.pager;

public interface PageAnimation extends Runnable
{
    void cancel();

    boolean isActive();
}
