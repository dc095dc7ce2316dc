/*
 * Thread factory whose threads run at priority 4, between Thread.MIN_PRIORITY 1 and NORM_PRIORITY
 * 5.
 */
package app.reader.page;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        Thread th = new Thread(r);
        th.setPriority(Thread.MIN_PRIORITY + 3); // one step below normal priority
        return th;
    }
}
