package jp.welvimex.android.mars.core;

/** A frame listener that runs execute on every new paging state until it removes itself. */
public abstract class FrameAction extends FrameListener {
    public abstract void execute();

    @Override
    public void applyStateChange() {
        execute();
    }
}
