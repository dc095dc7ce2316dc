package jp.welvimex.android.mars.core;

/** Told when the engine starts and finishes rendering into a compositor. */
public interface CompositorListener {
    void onStartRendering();

    void onFinishRendering();
}
