package jp.welvimex.android.mars.core;

import java.io.DataInputStream;

/** Message bytes without a payload: kind 1 (byte 0) ends the batch, kind 2 (byte 15) is skipped. */
public final class SimpleHandler implements ChunkReader {
    public final int kind;

    public SimpleHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean readFrom(DataInputStream in) {
        return kind != 1;
    }
}
