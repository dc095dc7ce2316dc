package jp.welvimex.android.mars.core;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads one 36-byte selection region: four corners as big-endian float pairs, then an int tag. */
public final class RegionReader {
    private RegionReader() {
    }

    public static Quad read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        PointF p1 = new PointF(in.readFloat(), in.readFloat());
        PointF p2 = new PointF(in.readFloat(), in.readFloat());
        PointF p3 = new PointF(in.readFloat(), in.readFloat());
        PointF p4 = new PointF(in.readFloat(), in.readFloat());
        return new Quad(p1, p2, p3, p4, in.readInt());
    }
}
