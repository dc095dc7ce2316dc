package jp.welvimex.android.mars.core;

import android.graphics.PointF;

/** One selected text region: four corners and a tag. */
public final class Quad {
    public final PointF p1;
    public final PointF p2;
    public final PointF p3;
    public final PointF p4;
    public final int tag;

    public Quad(PointF p1, PointF p2, PointF p3, PointF p4, int tag) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.tag = tag;
    }
}
