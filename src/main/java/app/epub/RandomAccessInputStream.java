package app.epub;

import zip.BoundedInputStream;
import zip.RandomAccessInput;

/** Reads a RandomAccessInput from an offset to its end. */
public final class RandomAccessInputStream extends BoundedInputStream {
    public RandomAccessInputStream(RandomAccessInput input, long offset) {
        super(input, offset);
    }
}
