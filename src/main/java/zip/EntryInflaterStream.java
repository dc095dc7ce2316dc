package zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/** The inflated data of a deflated entry; its Inflater is released on close. */
public final class EntryInflaterStream extends InflaterInputStream {
    public EntryInflaterStream(InputStream in, Inflater inflater) {
        super(in, inflater);
    }

    @Override
    public void close() throws IOException {
        super.close();
        this.inf.end();
    }
}
