/*
 * Callback receiving integer progress updates and then a completion signal.
 */
package app.platform;

public interface ProgressListener {
    void onProgress(int progress);

    void onComplete();
}
