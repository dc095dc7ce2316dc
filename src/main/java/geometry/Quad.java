package geometry;

import android.graphics.PointF;

/** One selected text region as four corner points (the engine's selection regions). */
public final class Quad {
    public final PointF p1;
    public final PointF p2;
    public final PointF p3;
    public final PointF p4;

    public Quad(PointF p1, PointF p2, PointF p3, PointF p4) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
    }
}
