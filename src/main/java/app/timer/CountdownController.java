package app.timer;

import app.reader2.BaseViewerActivity;

/**
 * Auto play: while a countdown runs, the viewer turns a page each time it finishes.
 */
public final class CountdownController {
    public long durationMillis;
    /** The running countdown, or null when auto play is off. */
    public Countdown countdown;
    /** The viewer that turns the pages and shows the play/stop state. */
    public BaseViewerActivity listener;
}
