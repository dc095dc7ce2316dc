package jp.welvimex.android.mars.core;

/** An engine state event: 7 and 8 report OPF and NAV errors, 10 a failed initial jump. */
public final class CommandEvent {
    public final int errorKind;

    public CommandEvent(int errorKind) {
        this.errorKind = errorKind;
    }
}
