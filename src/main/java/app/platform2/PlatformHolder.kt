/*
 * Gives one class several unrelated roles, and the constructor argument kind decides what the four
 * untyped slots primary, secondary, tertiary and quaternary hold. Kind 3 reads a ZIP archive's
 * central directory from a RandomAccessInput into a list and then into a name-keyed map for
 * lookup. Kind 1 holds a map of dependency lists that visitDependency walks depth-first. Other
 * holders use the slots for cached permission results, or for a message deque that is drained and
 * forwarded to a Messenger inside a coroutine. The companion lazily creates one shared holder of
 * kind 0.
 */
package app.platform2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.util.Log
import androidx.collection.SimpleArrayMap
import androidx.core.util.Pools
import java.io.BufferedInputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.ArrayDeque
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.LinkedBlockingDeque
import java.util.zip.ZipException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.bridge.PluginHandler
import app.epub.PathRandomAccessFile
import app.epub.RandomAccessInputStream
import zip.RandomAccessInput
import zip.ZipEntryInfo

/**
 * Holder whose [kind] decides what the four general-purpose slots hold
 * and which of the members below apply to it.
 */
class PlatformHolder private constructor(
    @JvmField val kind: Int,
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?,
    @JvmField var tertiary: Any?,
    @JvmField var quaternary: Any?,
) {

    /**
     * For kind 3 the name is a file path that is opened and indexed immediately, and any other
     * kind just stores the name beside two empty Bundles.
     */
    constructor(name: String, kind: Int) : this(kind, null, null, null, null) {
        when (kind) {
            3 -> {
                val file = File(name)
                secondary = PluginHandler(7)
                val path = file.path
                // The read check runs before the file is opened, so a denied read throws before
                // any handle exists.
                val securityManager = System.getSecurityManager()
                if (securityManager != null) {
                    securityManager.checkRead(path)
                }
                primary = PathRandomAccessFile(path)
                val entries = ArrayList<ZipEntryInfo>()
                tertiary = entries
                try {
                    // If the archive cannot be parsed, the open file is closed before the error is
                    // rethrown, so a failed construction does not leave the handle to the
                    // finalizer.
                    readZipEntries()
                } catch (e: Throwable) {
                    try {
                        close()
                    } catch (ignored: IOException) {
                    }
                    throw e
                }
                // The map gets twice the entry count as its initial capacity, which keeps it under
                // the default load factor without resizing while indexEntries fills it.
                quaternary = HashMap<String, ZipEntryInfo>(entries.size * 2)
                indexEntries()
            }
            else -> {
                secondary = Bundle()
                tertiary = Bundle()
                primary = name
            }
        }
    }

    /**
     * Kind 1 gets the containers used for dependency ordering, kind 8 leaves every slot null, and
     * every other kind, including the shared kind 0, gets only an ArrayDeque in quaternary.
     */
    constructor(kind: Int) : this(kind, null, null, null, null) {
        when (kind) {
            1 -> {
                primary = Pools.SimplePool<Any>(10)
                secondary = SimpleArrayMap<Any, Any>()
                tertiary = ArrayList<Any>()
                quaternary = HashSet<Any>()
            }
            8 -> {
            }
            else -> {
                primary = null
                secondary = null
                tertiary = null
                quaternary = ArrayDeque<Any>()
            }
        }
    }

    /**
     * Takes an already open input as kind 3. readZipEntries must fill the tertiary list before
     * indexEntries copies it into the map.
     */
    constructor(source: RandomAccessInput) : this(3, source, PluginHandler(7), null, null) {
        val entries = ArrayList<ZipEntryInfo>()
        tertiary = entries
        readZipEntries()
        quaternary = HashMap<String, ZipEntryInfo>(entries.size * 2)
        indexEntries()
    }

    @Suppress("UNCHECKED_CAST")
    private fun indexEntries() {
        // Entries are put into the map in directory order, so if two entries share a name, the
        // later one replaces the earlier one in lookups.
        val entries = tertiary as ArrayList<ZipEntryInfo>
        for (index in 0 until entries.size) {
            val entry = (tertiary as ArrayList<ZipEntryInfo>)[index]
            (quaternary as HashMap<String, ZipEntryInfo>).put(entry.name, entry)
        }
    }

    @Suppress("UNCHECKED_CAST", "HardcodedFileSeparator")
    fun findEntry(name: String): ZipEntryInfo? =
        with(quaternary as HashMap<String, ZipEntryInfo>) {
            // A directory stored as "assets/" is still found by findEntry("assets") through the
            // second lookup, and an exact match is always tried first.
            this[name] ?: this[name + "/"]
        }

    @Suppress("UNCHECKED_CAST")
    fun visitDependency(
        coordinate: Any,
        visited: ArrayList<Any>,
        visiting: HashSet<Any>,
    ) {
        // Depth-first topological visit: a finished node returns at once, and meeting a node that
        // is still on the current path means a cycle, for example A→B→A throws when B's neighbor A
        // is still in visiting.
        if (visited.contains(coordinate)) return
        if (visiting.contains(coordinate))
            throw RuntimeException("This graph contains cyclic dependencies")
        visiting.add(coordinate)

        // Neighbors come from the SimpleArrayMap in secondary, so this works only on a holder
        // whose secondary slot has that map, as kind 1 sets up, and a node with no entry counts as
        // a leaf.
        val neighbors = (secondary as SimpleArrayMap<Any, Any>).get(coordinate) as ArrayList<Any>?
        if (neighbors != null) {
            for (index in 0 until neighbors.size) {
                visitDependency(
                    neighbors[index], visited, visiting)
            }
        }
        visiting.remove(coordinate)
        // A node is appended only after all its neighbors, so visited ends up with every
        // dependency before the nodes that depend on it.
        visited.add(coordinate)
    }

    @Throws(IOException::class)
    fun close() {
        val v = primary as RandomAccessInput?
        if (v != null) {
            // Clearing primary inside the lock before closing makes a second close, for example
            // from finalize, find null and do nothing.
            synchronized(v) {
                primary = null
                v.close()
            }
        }
    }

    @Throws(Throwable::class)
    fun finalize() {
        // Only the zip kind holds a resource to release.
        if (kind == 3) {
            close()
        }
    }

    fun getLibraryFile(context: Context): File {
        // getDir creates the private "lib" directory if needed, and System.mapLibraryName adds the
        // platform prefix and suffix, which gives a lib<name>.so file name on Android.
        val dir = context.getDir("lib", Context.MODE_PRIVATE)
        return File(dir, System.mapLibraryName("flutter"))
    }

    /**
     * Return whether this app has the ACCESS_NETWORK_STATE permission.
     */
    fun checkNetworkStatePermission(context: Context): Boolean {
        // A null slot means the permission has not been checked yet, so the result is computed
        // once and then cached in tertiary.
        if (tertiary as Boolean? == null) {
            tertiary = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
        }
        // The debug message is logged on every call that finds the permission missing, not only on
        // the first check.
        if (!(tertiary as Boolean)) {
            val str = "FirebaseMessaging"
            if (Log.isLoggable(str, Log.DEBUG)) {
                Log.d(str, "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest")
            }
        }
        return tertiary as Boolean
    }


    fun checkWakeLockPermission(context: Context): Boolean {
        // Same caching as the network check, but kept in secondary, so a holder that uses both
        // checks needs separate slots.
        if (secondary as Boolean? == null) {
            secondary = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED
        }
        if (!(secondary as Boolean)) {
            val str = "FirebaseMessaging"
            if (Log.isLoggable(str, Log.DEBUG)) {
                Log.d(str, "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest")
            }
        }
        return secondary as Boolean
    }

    @Suppress("UNCHECKED_CAST")
    fun enqueueMessage(message: Message) {
        val v = tertiary as LinkedBlockingDeque<Message>
        // offer does not block: on a capacity-bounded deque that is full it returns false and the
        // message is dropped.
        if (v.offer(message)) {
            Log.d("SessionLifecycleClient", "Queued message " + message.what + ". Queue size " + v.size)
        } else {
            Log.d("SessionLifecycleClient", "Failed to enqueue message " + message.what + ". Dropping.")
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun sendDrainedMessages(command: Int) {
        val messages = ArrayList<Message>()
        (tertiary as LinkedBlockingDeque<Message>).drainTo(messages)

        // The command message goes after all drained messages, so it is always the last one sent
        // or queued again.
        messages.add(Message.obtain(null, command, 0, 0))
        CoroutineScope(primary as CoroutineContext).launch {
            // Forwards the drained messages to the bound service, if there is one; otherwise they
            // are queued again.
            val service = secondary as? Messenger
            // With no Messenger in secondary, the messages go back into the queue in their
            // original order, including the new command message.
            if (service == null) {
                for (queued in messages) {
                    enqueueMessage(queued)
                }
                return@launch
            }
            for (queued in messages) {
                service.send(queued)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun readZipEntries() {
        val zip = secondary as PluginHandler
        // We read the Zip entries directly from the end of the file.
        val data = (primary as RandomAccessInput).length()
        // 22 bytes is the smallest end-of-central-directory record, so the scan starts at the last
        // position where one could begin.
        var offset = data - 22
        var stop = 0L
        if (offset < 0) {
            throw ZipException("too short to be Zip")
        }
        // The record can be followed by a comment of up to 65535 bytes, so the search goes back at
        // most 65557 bytes from the end. For a 100-byte file, lowest is negative and the scan runs
        // down to offset 0.
        val lowest = data - 65558L
        if (lowest >= 0) {
            stop = lowest
        }
        do {
            (primary as RandomAccessInput).seek(offset)
            val channel = primary as RandomAccessInput
            val b0 = channel.read()
            val b1 = channel.read()
            val b2 = channel.read()
            val b3 = channel.read()
            // Only the last byte is checked for end of stream, because read returns -1 there once
            // the stream is exhausted.
            if (b3 < 0) {
                throw EOFException("in ZipEntry.readIntLE(RandomAccessData)")
            }
            // The four bytes are put together little-endian, so bytes 50 4B 05 06 give 0x06054b50.
            val signature = (b3 shl 24) or (b0 or (b1 shl 8) or (b2 shl 16))
            if (signature.toLong() == 0x06054b50L) {
                // EOCD signature found
                val source = primary as RandomAccessInput
                val header = BufferedInputStream(RandomAccessInputStream(source, source.position()), 22)
                // The stream starts at the input's current position, which is just past the four
                // signature bytes, so the first field read is the disk number.
                val diskNumber = zip.readLittleEndianShort(header)
                val directoryDisk = zip.readLittleEndianShort(header)
                val diskEntries = zip.readLittleEndianShort(header)
                val totalEntries = zip.readLittleEndianShort(header)
                zip.readLittleEndianInt(header)
                val directoryOffset = zip.readLittleEndianInt(header)
                zip.readLittleEndianShort(header)
                // Only single-disk archives are accepted: both disk numbers must be 0 and this
                // disk's entry count must equal the total.
                if (diskEntries != totalEntries || diskNumber != 0 || directoryDisk != 0) {
                    throw ZipException("spanned archives not supported")
                }
                val entries = BufferedInputStream(RandomAccessInputStream(primary as RandomAccessInput, directoryOffset), 4096)
                // The loop runs for the disk entry count, which the check above has made equal to
                // the total, and each pass reads one fixed-size header into the shared buffer of
                // the PluginHandler.
                for (index in 0 until diskEntries) {
                    val entry = ZipEntryInfo()
                    entry.compressedSize = -1L
                    entry.size = -1L
                    entry.method = -1
                    val buffer = zip.secondary as ByteArray
                    ZipEntryInfo.readFully(entries, buffer)
                    val signatureLow = ((buffer[0].toInt() and 0xff) or
                            ((buffer[1].toInt() and 0xff) shl 8) or
                            ((buffer[2].toInt() and 0xff) shl 16)).toLong()
                    // The assembled little-endian value must equal the central directory header
                    // signature, otherwise the offset read from the end record does not point at a
                    // directory.
                    if ((((buffer[3].toInt() shl 24).toLong() and 0xffffffffL) or signatureLow) != 33639248L) {
                        throw ZipException("Central Directory Entry not found")
                    }
                    // Method, sizes, name length and local header offset come from their fixed
                    // little-endian positions in the header. The top byte is masked to 32 bits, so
                    // sizes over 2 GiB stay positive longs.
                    entry.method = (buffer[10].toInt() and 0xff) or ((buffer[11].toInt() and 0xff) shl 8)
                    entry.compressedSize = ((buffer[20].toInt() and 0xff) or
                            ((buffer[21].toInt() and 0xff) shl 8) or
                            ((buffer[22].toInt() and 0xff) shl 16)).toLong() or
                            ((buffer[23].toInt() shl 24).toLong() and 0xffffffffL)
                    entry.size = ((buffer[24].toInt() and 0xff) or
                            ((buffer[25].toInt() and 0xff) shl 8) or
                            ((buffer[26].toInt() and 0xff) shl 16)).toLong() or
                            ((buffer[27].toInt() shl 24).toLong() and 0xffffffffL)
                    val nameLength = (buffer[28].toInt() and 0xff) or ((buffer[29].toInt() and 0xff) shl 8)
                    entry.nameLength = nameLength
                    val extraLength = (buffer[30].toInt() and 0xff) or ((buffer[31].toInt() and 0xff) shl 8)
                    val commentLength = (buffer[32].toInt() and 0xff) or ((buffer[33].toInt() and 0xff) shl 8)
                    val offsetLow = ((buffer[42].toInt() and 0xff) or
                            ((buffer[43].toInt() and 0xff) shl 8) or
                            ((buffer[44].toInt() and 0xff) shl 16)).toLong()
                    entry.localHeaderOffset = ((buffer[45].toInt() shl 24).toLong() and 0xffffffffL) or offsetLow
                    val nameBytes = ByteArray(nameLength)
                    ZipEntryInfo.readFully(entries, nameBytes)
                    val commentBytes: ByteArray?
                    if (commentLength > 0) {
                        commentBytes = ByteArray(commentLength)
                        ZipEntryInfo.readFully(entries, commentBytes)
                    } else {
                        commentBytes = null
                    }
                    if (extraLength > 0) {
                        ZipEntryInfo.readFully(entries, ByteArray(extraLength))
                    }
                    val charset = StandardCharsets.UTF_8
                    // Names are decoded as UTF-8 no matter what the entry's flags say.
                    entry.name = String(nameBytes, 0, nameLength, charset)
                    if (commentBytes != null) {
                        String(commentBytes, 0, commentBytes.size, charset)
                    }
                    (tertiary as ArrayList<ZipEntryInfo>).add(entry)
                }
                // Parsing stops at the first end record found scanning backward, which is the one
                // nearest the end of the file.
                return
            }
            offset--
        } while (offset >= stop)
        // Reaching this point means no signature appeared anywhere in the searched range.
        throw ZipException("EOCD not found; not a Zip archive?")
    }

    companion object {
        @JvmField
        var sharedInstance: PlatformHolder? = null

        /** Returns the message with the given code that has the latest time, or null. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun findLatestMessage(holder: PlatformHolder, messages: ArrayList<Message>, action: Int): Message? {
            // On an empty list, or when no message has the code, the result is null. If several
            // messages share the latest time, maxByOrNull keeps the first of them.
            return messages.filter { m ->
                m.what == action
            }.maxByOrNull { it.getWhen() }
        }

        /**
         * Returns the shared instance of [PlatformHolder].
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): PlatformHolder {
            // Synchronized, so concurrent first calls create only one kind-0 holder, but
            // sharedInstance is a public field and can be replaced directly.
            return sharedInstance ?: PlatformHolder(0).also { sharedInstance = it }
        }
    }
}
