package jp.welvimex.android.mars.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/** A reusable buffer and the streams that read one message batch from it. */
public final class MessageReader {
    public byte[] bytes;
    public ByteArrayInputStream byteStream;
    public DataInputStream dataStream;
}
