package color;

/** A colour as 0xAARRGGBB; DEFAULT (0) leaves the colour to the engine. */
public final class ArgbColor {
    public static final ArgbColor DEFAULT = new ArgbColor(0);

    public final int argb;

    public ArgbColor(int argb) {
        this.argb = argb;
    }

    public int value() {
        return argb;
    }
}
