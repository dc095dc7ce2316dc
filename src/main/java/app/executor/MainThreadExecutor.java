package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executor ที่ส่ง Runnable ไปทำงานบน Main Thread
 * ใช้ Handler(Looper.getMainLooper()) ภายใน
 */
public enum MainThreadExecutor implements Executor {

    /** Singleton instance */
    INSTANCE;

    /**
     * Handler ที่ bind กับ MainLooper
     * ใช้สำหรับ post งานเข้า UI Thread
     */
    public static final Handler handler =
            new Handler(Looper.getMainLooper());

    /**
     * ส่ง Runnable ไปรันบน UI thread
     *
     * @param command งานที่ต้องการรันบน main thread
     */
    @Override
    public void execute(Runnable command) {
        // Posting never runs the command inline, even on the main thread; it runs on a later pass
        // of the main looper.
        handler.post(command);
    }
}
