/*
 * Opens a zip archive either from a plain path or from a protected file unlocked with an optional
 * key, then lists and opens its entries. The protected path wraps the opened file in
 * EbgRandomAccessFile, so the same PlatformHolder zip code reads both kinds. Opening failures
 * become ResourceException codes, which the constructors wrap again in IOException. Listing drops
 * directories and any name without one of the EntrySuffixes, then sorts the rest. Opening an entry
 * reads the local header itself and returns either the stored bytes or an inflating stream.
 */
package app.reader;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.zip.Inflater;

import app.bridge.PluginHandler;
import filter.EntryFilter;
import app.platform2.PlatformHolder;
import zip.BoundedInputStream;
import zip.EntryInflaterStream;
import zip.RandomAccessInput;
import zip.ZipEntryInfo;

import jp.welvimex.android.guardian.drm.EbgFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class EncryptedZipReader implements Closeable {

    public final PlatformHolder zipFile;

    public EncryptedZipReader( String path ) throws IOException {
        try {
            PlatformHolder jf;
            try {
                // The constructor throws IOException without declaring it.
                if (false) {
                    throw (FileNotFoundException) null;
                }
                // A missing file maps to code 1001 and any other I/O failure to 3000; the outer
                // catch wraps both in IOException.
                jf = new PlatformHolder(path, 3);
            } catch (FileNotFoundException e) {
                throw new app.error.ResourceException(1001, e);
            } catch (IOException e2) {
                throw new app.error.ResourceException(3000, e2);
            }
            this.zipFile = jf;
        } catch (app.error.ResourceException e3) {
            throw new IOException(e3);
        }
    }

    /**
     * str is the archive path and str2 the key handed to openWithKey; a null key opens the file
     * with no auth data.
     */
    public EncryptedZipReader(String str, String str2) throws IOException {
        try {
            this.zipFile = openWithKey(str, str2);
        } catch (app.error.ResourceException e) {
            throw new IOException(e);
        }
    }

    public static PlatformHolder openWithKey(String str, String keyData) throws app.error.ResourceException {
        // A given key is sent as JSON of the form {"data":{"key":...}}, and jsonAuthData stays
        // null when the key is null.
        String jsonAuthData = null;
        if (keyData != null) {
            try {
                jsonAuthData = new JSONObject().put("data", new JSONObject().put("key", keyData)).toString();
            } catch (JSONException e) {
                throw new app.error.ResourceException(9251, e);
            }
        }
        EbgFile ebgFile;
        try {
            ebgFile = EbgFile.n(str, jsonAuthData);
        } catch (IllegalStateException e3) {
            throw new app.error.ResourceException(9200, e3);
        } catch (FileNotFoundException e4) {
            throw new app.error.ResourceException(1001, e4);
        } catch (IOException e5) {
            // Besides 9200 for IllegalStateException and 1001 for a missing file, an IOException
            // whose message mentions read_offline_license_key gets 9251, the same code as a
            // failure to build the key JSON. Any other IOException, including one with no message,
            // gets 9250.
            String message = e5.getMessage();
            if (message == null || !message.contains("read_offline_license_key")) {
                throw new app.error.ResourceException(9250, e5);
            }
            throw new app.error.ResourceException(9251, e5);
        }
        try {
            // The constructor throws IOException without declaring it.
            if (false) {
                throw (IOException) null;
            }
            // The opened file is wrapped so the zip reader can seek and read it like a local file.
            return new PlatformHolder(new EbgRandomAccessFile(ebgFile));
        } catch (IOException e2) {
            throw new app.error.ResourceException(3000, e2);
        }
    }

    public final String[] listEntries(EntryFilter filter) {
        PlatformHolder platformHolder = this.zipFile;
        // tertiary is read as the list of ZipEntryInfo and primary as the open input; a null input
        // leads to the "Zip File closed." error.
        ArrayList entries = new ArrayList(((ArrayList) platformHolder.tertiary).size());
        ArrayList allEntries = (ArrayList) platformHolder.tertiary;
        int index = 0;
        // The loop first collects every non-directory name while the input stays open. On the pass
        // where the index reaches the end, it filters, sorts and returns. If the input is null,
        // control falls through to the closed error.
        while (((RandomAccessInput) platformHolder.primary) != null) {
            if (index < allEntries.size()) {
                if (((RandomAccessInput) platformHolder.primary) == null) {
                    throw new IllegalStateException("Zip File closed.");
                }
                if (index >= allEntries.size()) {
                    throw new NoSuchElementException();
                }
                ZipEntryInfo entry = (ZipEntryInfo) allEntries.get(index);
                index++;
                // directory entries end with a slash and are skipped
                String name = entry.name;
                if (name.charAt(name.length() - 1) != '/') {
                    entries.add(entry.name);
                }
                continue;
            }
            ArrayList arrayList = new ArrayList(entries.size());
            int count = entries.size();
            for (int i = 0; i < count; i++) {
                Object obj = entries.get(i);
                String str2 = (String) obj;
                boolean z = false;
                // keep only names that end with one of the known suffixes, ignoring case
                for (int j = 0; j < 3; j++) {
                    String str3 = EntrySuffixes.ALL[j];
                    // A name matches when its last s.length() characters equal suffix s, ignoring
                    // case, so a name shorter than the suffix never matches; exactly three
                    // suffixes are read from EntrySuffixes.ALL.
                    if ((str2 == null && str3 == null) || (str2 != null && str3 != null && str2.length() >= str3.length() && str2.substring(str2.length() - str3.length()).equalsIgnoreCase(str3))) {
                        z = true;
                        break;
                    }
                }
                if (z) {
                    arrayList.add(str2);
                }
            }
            // A null comparator sorts by natural String order, which is case-sensitive.
            Collections.sort(arrayList, null);
            return (String[]) arrayList.toArray(new String[0]);
        }
        throw new IllegalStateException("Zip File closed.");
    }

    @Override
    public final void close() throws IOException {
        this.zipFile.close();
    }

    public final InputStream openEntry(String entryName) throws IOException {
        // The name is looked up twice, first as given and then by the found entry's own name. A
        // miss on the first lookup throws IOException, and a miss on the second returns null.
        ZipEntryInfo entry = this.zipFile.findEntry(entryName);
        if (entry != null) {
            PlatformHolder platformHolder = this.zipFile;
            ZipEntryInfo localEntry = platformHolder.findEntry(entry.name);
            if (localEntry == null) {
                return null;
            }
            RandomAccessInput input = (RandomAccessInput) platformHolder.primary;
            if (input != null) {
                // Locks the shared input while the header is located and read, so another reader
                // on the same input is not interleaved with these steps.
                synchronized (input) {
                    // skip the local file header to reach the entry data
                    BoundedInputStream entryStream = new BoundedInputStream(input, localEntry.localHeaderOffset + 28L);
                    int extraLength = ((PluginHandler) platformHolder.secondary).readLittleEndianShort(entryStream);
                    entryStream.skip(localEntry.nameLength + extraLength);
                    // Caps the stream at compressedSize bytes from the data start, so reads stop
                    // at the end of the entry.
                    entryStream.limit = entryStream.position + localEntry.compressedSize;
                    // method 8 is deflate; other entries are returned as stored
                    if (localEntry.method != 8) {
                        return entryStream;
                    }
                    // The Inflater is created with nowrap set to true because zip deflate data
                    // carries no zlib header.
                    return new EntryInflaterStream(entryStream, new Inflater(true));
                }
            }
            throw new IllegalStateException("Zip File closed");
        }
        throw new IOException(entryName.concat(" is not found."));
    }
}
