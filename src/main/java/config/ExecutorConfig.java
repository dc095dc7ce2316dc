package config;

/** The setting SheetLayout hands to the tile loader (AppHelper's worker role); kind 3 there. */
public final class ExecutorConfig {
    public final int kind;

    public ExecutorConfig(int kind) {
        this.kind = kind;
    }
}
