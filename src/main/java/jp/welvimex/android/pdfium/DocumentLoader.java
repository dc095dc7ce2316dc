/*
 * Closeable byte source for loadDocumentRandomAccess: reports its length and fills buffers by
 * position and size.
 */
package jp.welvimex.android.pdfium;

import jp.welvimex.android.mars.core.UsedByNative;

import java.io.Closeable;

@UsedByNative
public interface DocumentLoader extends Closeable {
    long getFileLength();
    int getBlock(byte[] buffer, long position, int size);
}
