/*
 * Declares a single-method contract for reading one item from a DataInputStream.
 */
package jp.welvimex.android.mars.core;

import java.io.DataInputStream;
import java.io.IOException;

public interface ChunkReader {
    /** ストリームから一つ読み込む。 */
    boolean readFrom(DataInputStream in)
        throws IOException;
}
