package app.platform2

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Log
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.view.j_2
import io.flutter.view.l
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.ArrayDeque
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque
import java.util.zip.ZipException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.bridge.PluginHandler
import constraintsolver.CommandType
import app.reader.EbgRandomAccessFile
import app.epub.PathRandomAccessFile
import app.epub.RandomAccessInputStream
import app.reader.CoroutineResults
import checks.Checks
import common.HandlerAdapter
import common.LittleEndianReader
import common.TaskRunner
import connection.HolderConnection
import contract.ExecutorConfig
import glyph.GlyphEntry
import glyph.GlyphNode
import guard.SyncGuard
import inject.InstanceSource
import install.LibraryInstaller
import loader.LibraryLoader
import messaging.MessageEncoder
import messaging.MessageHandler
import messaging.MessageTransport
import messaging.ReplyAdapter
import messaging.ReplyCallback
import metadata.MetadataTable
import pool.ObjectPool
import provision.SchedulerSource
import queue.TaskQueue
import scheduling.ScheduledWork
import scheduling.WorkScheduler
import source.DataSource
import storage.EventStorage
import support.EnumOrdinals
import trackers.ContextStateTracker
import trackers.StateTracker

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
) : PluginHandler {

    constructor(primary: InstanceSource, secondary: InstanceSource, tertiary: SchedulerSource, quaternary: InstanceSource) :
            this(11, primary, secondary, tertiary, quaternary)

    constructor(name: String, kind: Int) : this(kind, null, null, null, null) {
        when (kind) {
            3 -> {
                val file = File(name)
                secondary = LittleEndianReader(7)
                val path = file.path
                val securityManager = System.getSecurityManager()
                // The read check runs before the file is opened, so a denied path throws before
                // any handle exists.
                if (securityManager != null) {
                    securityManager.checkRead(path)
                }
                // The reader in secondary and the file in primary must both be set before reading,
                // because the read uses them.
                primary = PathRandomAccessFile(path)
                val entries = ArrayList<CommandType>()
                // The entry list must be in place before the read, which appends to it. The map is
                // sized only after the entry count is known.
                tertiary = entries
                readZipEntries()
                // Twice the entry count keeps the map under the default 0.75 load factor, so
                // indexing never rehashes.
                quaternary = HashMap<String, CommandType>(entries.size * 2)
                indexEntries()
            }
            else -> {
                secondary = Bundle()
                tertiary = Bundle()
                primary = name
            }
        }
    }

    constructor(context: Context, taskRunner: TaskRunner) : this(6, null, null, null, null) {
        val firstTracker = StateTracker(context.applicationContext, taskRunner, 0)
        val secondTracker = StateTracker(context.applicationContext, taskRunner, 1)
        val contextTracker = ContextStateTracker(context.applicationContext, taskRunner)
        val thirdTracker = StateTracker(context.applicationContext, taskRunner, 2)
        primary = firstTracker
        secondary = secondTracker
        tertiary = contextTracker
        quaternary = thirdTracker
    }

    constructor(backgroundDispatcher: CoroutineContext) :
            this(10, backgroundDispatcher, null, LinkedBlockingDeque<Message>(20), null) {
        quaternary = HolderConnection(1, this)
    }

    constructor(transport: MessageTransport, name: String, encoder: MessageEncoder, queue: TaskQueue?) :
            this(4, name, transport, encoder, queue)

    constructor(typeface: Typeface, metadata: MetadataTable) :
            this(7, metadata, null, GlyphNode(1024), typeface) {
        // Each read below follows a vector field of the flat metadata table.
        val listOffset = metadata.fieldOffset(6)
        val listSize: Int
        // A field offset of 0 means the field is absent, so the count is 0. Otherwise the int at
        // start is an offset to the vector relative to start, and the vector begins with its
        // element count.
        if (listOffset != 0) {
            val start = listOffset + metadata.position
            val vector = (metadata.buffer as ByteBuffer).getInt(start) + start
            listSize = (metadata.buffer as ByteBuffer).getInt(vector)
        } else {
            listSize = 0
        }
        // Each codepoint gets two chars, enough for a surrogate pair. Character.toChars writes one
        // or two chars at index * 2.
        secondary = CharArray(listSize * 2)
        val countOffset = metadata.fieldOffset(6)
        val count: Int
        if (countOffset != 0) {
            val start = countOffset + metadata.position
            val vector = (metadata.buffer as ByteBuffer).getInt(start) + start
            count = (metadata.buffer as ByteBuffer).getInt(vector)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val entry = GlyphEntry(this, index)
            val idRecord = entry.metadata()
            val idOffset = idRecord.fieldOffset(4)
            Character.toChars(
                if (idOffset != 0) (idRecord.buffer as ByteBuffer).getInt(idOffset + idRecord.position) else 0,
                secondary as CharArray,
                index * 2
            )
            val lengthRecord = entry.metadata()
            val lengthOffset = lengthRecord.fieldOffset(16)
            val length: Int
            if (lengthOffset != 0) {
                val start = lengthOffset + lengthRecord.position
                val vector = (lengthRecord.buffer as ByteBuffer).getInt(start) + start
                length = (lengthRecord.buffer as ByteBuffer).getInt(vector)
            } else {
                length = 0
            }
            // A zero length would make the range end at -1 below.
            Checks.argument("invalid metadata codepoint length", length > 0)
            val root = tertiary as GlyphNode
            val sizeRecord = entry.metadata()
            val sizeOffset = sizeRecord.fieldOffset(16)
            val size: Int
            if (sizeOffset != 0) {
                val start = sizeOffset + sizeRecord.position
                val vector = (sizeRecord.buffer as ByteBuffer).getInt(start) + start
                size = (sizeRecord.buffer as ByteBuffer).getInt(vector)
            } else {
                size = 0
            }
            // The entry is stored under the range 0 to size - 1.
            root.put(entry, 0, size - 1)
        }
    }

    constructor(kind: Int) : this(kind, null, null, null, null) {
        when (kind) {
            1 -> {
                primary = ObjectPool(10)
                secondary = CoroutineResults(0)
                tertiary = ArrayList<Any>()
                quaternary = HashSet<Any>()
            }
            8 -> {
            }
            9 -> {
                val loader = LibraryLoader(20)
                val installer = LibraryInstaller(19)
                primary = HashSet<Any>()
                secondary = loader
                tertiary = installer
            }
            else -> {
                primary = null
                secondary = null
                tertiary = null
                // Kind 0 and other unlisted kinds keep only an empty deque in quaternary.
                quaternary = ArrayDeque<Any>()
            }
        }
    }

    constructor(source: DataSource) : this(3, source, LittleEndianReader(7), null, null) {
        // The same order as the path constructor: the list first, then the read, then the sized
        // index.
        val entries = ArrayList<CommandType>()
        tertiary = entries
        readZipEntries()
        quaternary = HashMap<String, CommandType>(entries.size * 2)
        indexEntries()
    }

    constructor(store: ExecutorConfig, tasks: List<*>) :
            this(5, Mutex(), CompletableDeferred<Unit>(), tasks.toList(), store)

    @Suppress("UNCHECKED_CAST")
    private fun indexEntries() {
        val entries = tertiary as ArrayList<CommandType>
        for (index in 0 until entries.size) {
            val entry = (tertiary as ArrayList<CommandType>)[index]
            (quaternary as HashMap<String, CommandType>).put(entry.name, entry)
        }
    }

    suspend fun processSuspend() {
        val store = quaternary as ExecutorConfig
        val tasks = tertiary as List<*>?
        val state = if (tasks != null && !tasks.isEmpty()) {
            // With pending tasks the state is read under the coordinator's lock. Otherwise it is
            // read without it.
            store.coordinator().lock {
                // Reads the stored state while the coordinator's lock is held.
                ExecutorConfig.readState(store, true)
            }
        } else {
            ExecutorConfig.readState(store, false)
        }
        (quaternary as ExecutorConfig).stateCache.update(state)
    }

    @Suppress("UNCHECKED_CAST", "HardcodedFileSeparator")
    fun findEntry(name: String): CommandType? =
        with(quaternary as HashMap<String, CommandType>) {
            // Directory entries are stored with a trailing slash, so a name without one is retried
            // with it.
            this[name] ?: this[name + "/"]
        }

    /** Runs [processSuspend] once, guarded by the mutex in [primary]. */
    @Suppress("UNCHECKED_CAST")
    suspend fun awaitResult() {
        // This unlocked check skips the mutex once done. The check inside the lock stops waiters
        // from running processSuspend again. If it throws, the deferred stays incomplete and the
        // next call retries.
        if ((secondary as CompletableDeferred<Unit>).isCompleted) return
        (primary as Mutex).withLock {
            if ((secondary as CompletableDeferred<Unit>).isCompleted) return
            processSuspend()
            (secondary as CompletableDeferred<Unit>).complete(Unit)
        }
    }

    fun sendSerializable(data: Serializable, reply: ReplyCallback?) {
        val channel = primary as String
        (secondary as MessageTransport).send(
            channel,
            (tertiary as MessageEncoder).encode(data),
            if (reply == null) null else ReplyAdapter(this, 0, reply)
        )
    }

    override fun get(): Any {
        val p0 = (primary as InstanceSource).get() as Executor
        val p1 = (secondary as InstanceSource).get() as EventStorage
        val p2 = (tertiary as SchedulerSource).get() as WorkScheduler
        val p3 = (quaternary as InstanceSource).get() as SyncGuard

        return ScheduledWork(p0, p1, p2, p3)
    }

    @Suppress("UNCHECKED_CAST")
    fun visitDependency(
        coordinate: Any,
        visited: ArrayList<Any>,
        visiting: HashSet<Any>,
    ) {
        if (visited.contains(coordinate)) return
        if (visiting.contains(coordinate))
            throw RuntimeException("This graph contains cyclic dependencies")
        // Depth-first order: a coordinate goes into visited only after all its neighbours, so
        // dependencies always come before their dependents. Meeting a coordinate still in visiting
        // means a cycle.
        visiting.add(coordinate)

        val neighbors = (secondary as CoroutineResults).get(coordinate) as ArrayList<Any>?
        if (neighbors != null) {
            for (index in 0 until neighbors.size) {
                visitDependency(
                    neighbors[index], visited, visiting)
            }
        }
        // Recursion depth equals the longest dependency chain.
        visiting.remove(coordinate)
        visited.add(coordinate)
    }

    /**
     * Builds the spanned text from [primary], applying the attribute spans,
     * the URL in [quaternary] and the locale in [tertiary].
     * Returns null when there is no text.
     */
    @Suppress("UNCHECKED_CAST")
    fun buildSpannedText(): SpannableString? {
        val text = primary as String? ?: return null
        val value = SpannableString(text)
        (secondary as List<l>?)?.forEach { range ->
            val type = EnumOrdinals.ordinal(range.c)
            // Ordinal 0 marks a range as verbatim for text-to-speech, and ordinal 1 gives the
            // range its own locale.
            if (type == 0) {
                value.setSpan(
                    TtsSpan.Builder<TtsSpan.Builder<*>>(TtsSpan.TYPE_VERBATIM).build(),
                    range.a,
                    range.b, 0
                )
            } else if (type == 1) {
                val tag = (range as j_2).d
                value.setSpan(
                    LocaleSpan(Locale.forLanguageTag(tag)),
                    range.a,
                    range.b,
                    0
                )
            }
        }
        (quaternary as String?)?.also {
            // Empty strings add no span. The URL and locale spans cover the whole text.
            if (it.isNotEmpty())
                value.setSpan(
                    URLSpan(quaternary as String),
                    0,
                    (primary as String).length,
                    0
                )
        }
        (tertiary as String?)?.also {
            if (it.isNotEmpty())
                value.setSpan(
                    LocaleSpan(Locale.forLanguageTag(tertiary as String)),
                    0,
                    (primary as String).length,
                    0
                )
        }
        return value
    }

    /** Formats the message and hands it to FlutterJNI when [quaternary] is set. */
    fun logFormatted(fmt: String, vararg args: Any?) {
        // Locale.US keeps number formatting independent of the device locale. The string is
        // formatted even when quaternary is null.
        val formatted = String.format(Locale.US, fmt, *args)
        if (quaternary != null) {
            FlutterJNI.a(formatted)
        }
    }

    fun registerListener(handler: MessageHandler?) {
        val channel = primary as String
        val transport = secondary as MessageTransport
        val queue = quaternary as TaskQueue?
        if (queue != null) {
            // A null handler is passed through as null, which clears the channel's handler.
            transport.setQueuedHandler(channel, if (handler != null) HandlerAdapter(14, this, handler, false) else null, queue)
            return
        }
        transport.setHandler(channel, if (handler != null) HandlerAdapter(14, this, handler, false) else null)
    }

    @Throws(IOException::class)
    fun close() {
        val v: Closeable? = primary as EbgRandomAccessFile?
        if (v != null) {
            synchronized(v) {
                // primary is cleared before closing, so a later call finds null and does nothing.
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
        val dir = context.getDir("lib", Context.MODE_PRIVATE)
        return File(dir, System.mapLibraryName("flutter"))
    }

    /**
     * Return whether this app has the ACCESS_NETWORK_STATE permission.
     */
    fun checkNetworkStatePermission(context: Context): Boolean {
        // Null means not yet checked. The result is cached for this holder's lifetime, so a later
        // grant is not seen.
        if (tertiary as Boolean? == null) {
            tertiary = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
        }
        if (!(tertiary as Boolean)) {
            val str = "FirebaseMessaging"
            if (Log.isLoggable(str, Log.DEBUG)) {
                Log.d(str, "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest")
            }
        }
        return tertiary as Boolean
    }


    fun checkWakeLockPermission(context: Context): Boolean {
        // Cached like the network-state check, with null meaning not yet checked.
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
        // offer never blocks. When the 20-message capacity is reached it returns false and the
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

        // The command message is appended after the drained ones, so it is always sent last.
        messages.add(Message.obtain(null, command, 0, 0))
        CoroutineScope(primary as CoroutineContext).launch {
            // Forwards the drained messages to the bound service, if there is one.
            val service = secondary as? Messenger ?: return@launch
            for (queued in messages) {
                service.send(queued)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun readZipEntries() {
        val zip = secondary as LittleEndianReader
        // We read the Zip entries directly from the end of the file.
        val data = (primary as EbgRandomAccessFile).length()
        // The end-of-central-directory record is at least 22 bytes, so the scan starts 22 bytes
        // from the end and walks backwards one byte at a time. For a 100-byte file it tries
        // offsets 78 down to 0.
        var offset = data - 22
        var stop = 0L
        if (offset < 0) {
            throw ZipException("too short to be Zip")
        }
        // 65558 is the 22-byte end record plus the largest possible 65535-byte archive comment, so
        // the record can't start earlier than this. Smaller files scan down to offset 0.
        val lowest = data - 65558L
        if (lowest >= 0) {
            stop = lowest
        }
        do {
            (primary as EbgRandomAccessFile).seek(offset)
            val channel = primary as EbgRandomAccessFile
            val b0 = channel.read()
            val b1 = channel.read()
            val b2 = channel.read()
            val b3 = channel.read()
            // At end of file all four reads return -1, so testing the last byte is enough to
            // detect a short read.
            if (b3 < 0) {
                throw EOFException("in ZipEntry.readIntLE(RandomAccessData)")
            }
            // The four bytes are combined little-endian. A negative result can't equal the
            // positive signature, so sign extension is harmless here.
            val signature = (b3 shl 24) or (b0 or (b1 shl 8) or (b2 shl 16))
            if (signature.toLong() == 0x06054b50L) {
                // EOCD signature found
                val source = primary as EbgRandomAccessFile
                // The stream starts at the current file position, just past the four signature
                // bytes, so the first field read is the disk number.
                val header = BufferedInputStream(RandomAccessInputStream(source, source.position()), 22)
                val diskNumber = zip.readUInt16(header)
                val directoryDisk = zip.readUInt16(header)
                val diskEntries = zip.readUInt16(header)
                val totalEntries = zip.readUInt16(header)
                zip.readUInt32(header)
                val directoryOffset = zip.readUInt32(header)
                zip.readUInt16(header)
                // Only single-disk archives are accepted: both disk numbers must be 0 and this
                // disk must hold every entry.
                if (diskEntries != totalEntries || diskNumber != 0 || directoryDisk != 0) {
                    throw ZipException("spanned archives not supported")
                }
                val entries = BufferedInputStream(RandomAccessInputStream(primary as EbgRandomAccessFile, directoryOffset), 4096)
                for (index in 0 until diskEntries) {
                    val entry = CommandType()
                    // The -1 values mark the entry as unread until its header has been parsed.
                    entry.compressedSize = -1L
                    entry.size = -1L
                    entry.method = -1
                    val buffer = zip.buffer as ByteArray
                    CommandType.readFully(entries, buffer)
                    val signatureLow = ((buffer[0].toInt() and 0xff) or
                            ((buffer[1].toInt() and 0xff) shl 8) or
                            ((buffer[2].toInt() and 0xff) shl 16)).toLong()
                    // 33639248 is 0x02014b50, the ZIP central directory header signature,
                    // assembled little-endian from the first four bytes.
                    if ((((buffer[3].toInt() shl 24).toLong() and 0xffffffffL) or signatureLow) != 33639248L) {
                        throw ZipException("Central Directory Entry not found")
                    }
                    // Fields are read at their fixed offsets in the central directory header:
                    // method at 10, sizes at 20 and 24, name, extra and comment lengths at 28 to
                    // 32, local header offset at 42.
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
                    // Byte 45 is widened and masked with 0xffffffffL so a set top bit stays
                    // unsigned. For example, 0x80 there gives 0x80000000, not a negative offset.
                    entry.localHeaderOffset = ((buffer[45].toInt() shl 24).toLong() and 0xffffffffL) or offsetLow
                    val nameBytes = ByteArray(nameLength)
                    CommandType.readFully(entries, nameBytes)
                    val commentBytes: ByteArray?
                    if (commentLength > 0) {
                        commentBytes = ByteArray(commentLength)
                        CommandType.readFully(entries, commentBytes)
                    } else {
                        commentBytes = null
                    }
                    if (extraLength > 0) {
                        CommandType.readFully(entries, ByteArray(extraLength))
                    }
                    val charset = StandardCharsets.UTF_8
                    entry.name = String(nameBytes, 0, nameLength, charset)
                    // The comment is decoded but not kept on the entry.
                    if (commentBytes != null) {
                        String(commentBytes, 0, commentBytes.size, charset)
                    }
                    (tertiary as ArrayList<CommandType>).add(entry)
                }
                return
            }
            offset--
        } while (offset >= stop)
        throw ZipException("EOCD not found; not a Zip archive?")
    }

    companion object {
        @JvmField
        var sharedInstance: PlatformHolder? = null

        /** Returns the message with the given code that has the latest time, or null. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun findLatestMessage(holder: PlatformHolder, messages: ArrayList<Message>, action: Int): Message? {
            // With no matching message this returns null. Among equal times the first one in the
            // list wins.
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
            // Synchronized, so concurrent first calls create only one kind-0 instance.
            return sharedInstance ?: PlatformHolder(0).also { sharedInstance = it }
        }
    }
}
