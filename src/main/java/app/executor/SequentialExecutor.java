/*
 * Serializes Runnables onto a delegate Executor. Commands go into one shared ArrayDeque, and the
 * drainer task is submitted only when runState is neither RUNNING nor QUEUED. All reads and writes
 * of queue, runState and sequence in execute happen under the queue's monitor, except one unlocked
 * pre-check. The delegate call itself runs outside the lock.
 */
package app.executor;

import app.ipc.SignInTask;

import app.util.ThreadChecks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

/**
 * Executor ให้รันคำสั่งตามลำดับ
 * ใช้ครอบ Executor ขนาน (เช่น ThreadPool)
 */
public final class SequentialExecutor implements Executor {

    public static final Logger logger =
            Logger.getLogger(SequentialExecutor.class.getName());

    /**
     * สถานะ worker:
     * IDLE → ยังไม่มี worker
     * QUEUING → กำลังส่ง worker
     * QUEUED → ส่ง worker เข้า delegate แล้ว
     * RUNNING → worker กำลังดึง queue
     */
    private static final int IDLE = 1;
    private static final int QUEUING = 2;
    private static final int QUEUED = 3;
    private static final int RUNNING = 4;

    /** คิวเก็บ Runnable ที่ยังไม่รัน */
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    /** สถานะ worker (IDLE, QUEUING, QUEUED, RUNNING) */
    public int runState = IDLE;

    /** หมายเลข sequence ของ worker */
    public long sequence = 0;

    /** worker ที่ใช้ดึงคิว */
    public final SignInTask drainer = new SignInTask(this);

    /** Executor ที่ใช้รันจริง */
    public final Executor delegate;

    public SequentialExecutor(Executor delegate) {
        ThreadChecks.checkNotNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public void execute(final Runnable r) {
        ThreadChecks.checkNotNull(r);

        final QueuedRunnable task;
        final long oldSequence;

        synchronized (queue) {

            // worker ทำงานอยู่หรือถูกส่งไปแล้ว → แค่เพิ่มงานเข้าคิว
            if (runState == RUNNING || runState == QUEUED) {
                // With a worker RUNNING or QUEUED, the raw command is only appended. Otherwise it
                // is wrapped in a QueuedRunnable, so the rollback below can find this exact entry
                // with removeLastOccurrence.
                queue.add(r);
                return;
            }

            oldSequence = sequence;
            task = new QueuedRunnable(0, r);
            queue.add(task);
            runState = QUEUING;
        }

        try {

            delegate.execute(drainer);

        } catch (RuntimeException | Error e) {

            /* หาก submit ไม่สำเร็จ ต้อง rollback คิว */
            synchronized (queue) {

                // A rejection is rethrown only if the wrapped task can still be withdrawn, meaning
                // the state is IDLE or QUEUING and the task is present. Otherwise, for example
                // when the state is already RUNNING, the rejection is swallowed and the task stays
                // queued. Any other throwable propagates.
                boolean removed = (runState == IDLE || runState == QUEUING)
                        && queue.removeLastOccurrence(task);

                if (!(e instanceof RejectedExecutionException) || removed) {
                    throw e;
                }
                return;
            }
        }

        if (runState == QUEUING) {
            synchronized (queue) {

                // QUEUING becomes QUEUED only if sequence and state are unchanged since this call
                // set them, so a state written meanwhile under the lock is kept.
                if (sequence == oldSequence && runState == QUEUING) {
                    runState = QUEUED;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "SequentialExecutor@" + System.identityHashCode(this) + "{" + delegate + "}";
    }
}
