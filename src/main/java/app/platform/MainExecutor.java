/*
 * Wraps an ExecutorConfig. One shared instance is built when the class loads, from a config
 * created with 2 and the main looper.
 */
package app.platform;

import android.os.Looper;

import app.common.ExecutorConfig;

public final class MainExecutor {
    public static final MainExecutor mainInstance;
    public final ExecutorConfig dispatcher;

    static {
        ExecutorConfig config = new ExecutorConfig(2);
        Looper mainLooper = Looper.getMainLooper();
        mainInstance = new MainExecutor(config, mainLooper);
    }

    // The looper is accepted but not stored
    public MainExecutor(ExecutorConfig config, Looper looper) {
        this.dispatcher = config;
    }
}
