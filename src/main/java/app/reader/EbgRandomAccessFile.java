/*
 * Adapts the stream held by an opened EbgFile to the random-access input interface that the zip
 * reader reads from. Single-byte reads and seeks lock on the shared stream object, so the stream's
 * scratch buffer and its owner's position are not used by two threads at once. Bulk reads go
 * straight to the stream without that lock. Closing closes the file rather than the stream.
 */
package app.reader;

import java.io.IOException;

import drm.EbgStream;
import jp.welvimex.android.guardian.drm.EbgFile;
import zip.RandomAccessInput;

public final class EbgRandomAccessFile implements RandomAccessInput {

    public final EbgFile   file;
    public final EbgStream stream;

    public EbgRandomAccessFile( EbgFile file ) {
        this.file   = file;
        this.stream = file.i;
    }

    @Override
    public final void close() {
        this.file.close();
    }

    @Override
    public final int read() {
        EbgStream stream = this.stream;

        synchronized (stream) {
            // Reads into the stream's own shared buffer, which is why the lock is held; any result
            // other than exactly one byte is reported as end of input (-1), and the byte is masked
            // to the range 0..255.
            int length = stream.read((byte[]) stream.buffer, 0, 1);
            return length != 1 ? - 1 : (((byte[]) stream.buffer)[0] & 255);
        }
    }

    @Override
    public final int read( byte[] buf, int offset, int length ) {
        return this.stream.read( buf, offset, length );
    }

    @Override
    public final void seek( long position ) {
        try {
            EbgStream stream = this.stream;

            synchronized (stream) {
                // Negative positions are rejected before the file is asked to move.
                if( position < 0L ) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append( "position=" );
                    stringBuilder.append( position );
                    throw new IndexOutOfBoundsException( stringBuilder.toString() );
                }

                // The file reports a failed move by returning false; that becomes an IOException,
                // which is rethrown unchecked because seek declares none.
                if( !EbgFile.j( (( EbgFile ) stream.owner ).h, position ) ) {
                    throw new IOException( "Failed seek" );
                }
            }
        } catch( IOException e ) {
            throw sneakyThrow( e );
        }
    }

    @Override
    public final long position() {
        return EbgFile.b( (( EbgFile ) this.stream.owner ).h );
    }

    @Override
    public final long length() {
        return this.stream.length;
    }

    // Rethrows a checked exception that the interface method does not declare.
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        throw ( T ) thrown;
    }

}
