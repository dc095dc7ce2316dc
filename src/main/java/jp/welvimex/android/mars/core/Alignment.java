package jp.welvimex.android.mars.core;

/** A text alignment sent to the engine; AUTO leaves it to the book. */
public enum Alignment {
    AUTO(false, 0),
    FALLBACK(true, 1);

    /** False for AUTO, which the engine resolves itself. */
    public final boolean concrete;
    private final int value;

    Alignment(boolean concrete, int value) {
        this.concrete = concrete;
        this.value = value;
    }

    public int toValue() {
        return value;
    }
}
