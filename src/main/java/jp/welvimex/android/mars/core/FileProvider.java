/*
 * Native code reads book content by path through this: its size, an input stream, and whether the
 * stored bytes are scrambled.
 */
package jp.welvimex.android.mars.core;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

@AccessedByNative
public interface FileProvider {
    long getContentSize(@NonNull String path);

    @NonNull
    InputStream getInputStream(@NonNull String path) throws IOException;

    boolean isScrambled(@NonNull String path);
}
