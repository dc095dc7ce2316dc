package jp.welvimex.android.mars.core;

/** Receives the engine's state events (message 2) and the OPF/NAV error events. */
public interface EventListener2 {
    void onLayoutRequest(CommandEvent event);
}
