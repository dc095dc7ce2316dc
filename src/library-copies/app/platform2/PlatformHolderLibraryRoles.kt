// Kept out of the build (README): the roles of the merged app.platform2.PlatformHolder that copy
// library internals no app path creates (Firebase Messaging and Sessions, CoordinatorLayout-style
// graph aside, DataStore, WorkManager trackers, Emoji2 metadata, ReLinker, Flutter channels and
// accessibility spans, datatransport), split out of it unchanged.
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
 * kind records which constructor ran. The four slots hold different objects for each kind, and
 * every method casts them to the layout it needs without checking kind.
 */
class PlatformHolderLibraryRoles private constructor(
    @JvmField val kind: Int,
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?,
    @JvmField var tertiary: Any?,
    @JvmField var quaternary: Any?,
) : PluginHandler {

    /**
     * Kind 11: the four sources that get resolves.
     */
    constructor(primary: InstanceSource, secondary: InstanceSource, tertiary: SchedulerSource, quaternary: InstanceSource) :
            this(11, primary, secondary, tertiary, quaternary)

    /**
     * Kind 6: every tracker is built on the application context. The context tracker goes in
     * tertiary and the third StateTracker in quaternary.
     */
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

    /**
     * Kind 10: tertiary is a deque bounded at 20 messages. The connection is created in the body
     * because it needs this, which cannot be passed to the delegated constructor.
     */
    constructor(backgroundDispatcher: CoroutineContext) :
            this(10, backgroundDispatcher, null, LinkedBlockingDeque<Message>(20), null) {
        quaternary = HolderConnection(1, this)
    }

    /**
     * Kind 4: the channel name and transport used by sendSerializable and registerListener; queue
     * may be null.
     */
    constructor(transport: MessageTransport, name: String, encoder: MessageEncoder, queue: TaskQueue?) :
            this(4, name, transport, encoder, queue)

    /**
     * Kind 7: primary keeps the metadata table, tertiary a GlyphNode root and quaternary the
     * typeface, while secondary gets the character array built below.
     */
    constructor(typeface: Typeface, metadata: MetadataTable) :
            this(7, metadata, null, GlyphNode(1024), typeface) {
        // Each read below follows a vector field of the flat metadata table.
        val listOffset = metadata.fieldOffset(6)
        val listSize: Int
        if (listOffset != 0) {
            // The field holds a relative offset. For example, position 100 and field offset 8 give
            // start 108; if the int stored there is 20, the vector sits at 128 and its first int
            // is the length. An absent field means length 0.
            val start = listOffset + metadata.position
            val vector = (metadata.buffer as ByteBuffer).getInt(start) + start
            listSize = (metadata.buffer as ByteBuffer).getInt(vector)
        } else {
            listSize = 0
        }
        // Two chars are reserved per entry, enough for a surrogate pair; a code point that fits in
        // one char leaves the second slot as zero.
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
        // count is read from the same field as listSize, so the loop writes exactly the slots
        // allocated above.
        for (index in 0 until count) {
            val entry = GlyphEntry(this, index)
            val idRecord = entry.metadata()
            val idOffset = idRecord.fieldOffset(4)
            // Entry index writes at offset index * 2. A missing id field writes code point 0, and
            // an invalid code point makes Character.toChars throw.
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
            // Every entry must list at least one code point.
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
            // The same vector length is read again, and 0 and size - 1 are passed to put; for
            // example, length 3 gives 0 and 2.
            root.put(entry, 0, size - 1)
        }
    }

    /**
     * Kind 9: an empty set in primary, the loader in secondary and the installer in tertiary.
     */
    constructor() : this(9, null, null, null, null) {
        val loader = LibraryLoader(20)
        val installer = LibraryInstaller(19)
        primary = HashSet<Any>()
        secondary = loader
        tertiary = installer
    }

    /**
     * Kind 5: a mutex and a deferred guard a single run of processSuspend. tasks is copied with
     * toList, so later changes to the caller's list are not seen.
     */
    constructor(store: ExecutorConfig, tasks: List<*>) :
            this(5, Mutex(), CompletableDeferred<Unit>(), tasks.toList(), store)

    /**
     * With a non-empty task list, the state is read with flag true while the coordinator's lock is
     * held; with a null or empty list, it is read with false and no lock. Either way, the result
     * replaces the store's cached state.
     */
    suspend fun processSuspend() {
        val store = quaternary as ExecutorConfig
        val tasks = tertiary as List<*>?
        val state = if (tasks != null && !tasks.isEmpty()) {
            store.coordinator().lock {
                // Reads the stored state while the coordinator's lock is held.
                ExecutorConfig.readState(store, true)
            }
        } else {
            ExecutorConfig.readState(store, false)
        }
        (quaternary as ExecutorConfig).stateCache.update(state)
    }

    /** Runs [processSuspend] once, guarded by the mutex in [primary]. */
    @Suppress("UNCHECKED_CAST")
    suspend fun awaitResult() {
        // Fast path: once the deferred is complete, no lock is taken.
        if ((secondary as CompletableDeferred<Unit>).isCompleted) return
        (primary as Mutex).withLock {
            // Checked again under the lock so that callers who waited while another run finished
            // do not run processSuspend a second time. If processSuspend throws, the deferred
            // stays incomplete and a later call tries again.
            if ((secondary as CompletableDeferred<Unit>).isCompleted) return
            processSuspend()
            (secondary as CompletableDeferred<Unit>).complete(Unit)
        }
    }

    /**
     * Sends the encoded value on the channel; a null reply callback is passed as null instead of
     * being wrapped in a ReplyAdapter.
     */
    fun sendSerializable(data: Serializable, reply: ReplyCallback?) {
        val channel = primary as String
        (secondary as MessageTransport).send(
            channel,
            (tertiary as MessageEncoder).encode(data),
            if (reply == null) null else ReplyAdapter(this, 0, reply)
        )
    }

    /**
     * Each call resolves all four sources again and returns a new ScheduledWork.
     */
    override fun get(): Any {
        val p0 = (primary as InstanceSource).get() as Executor
        val p1 = (secondary as InstanceSource).get() as EventStorage
        val p2 = (tertiary as SchedulerSource).get() as WorkScheduler
        val p3 = (quaternary as InstanceSource).get() as SyncGuard

        return ScheduledWork(p0, p1, p2, p3)
    }

    /**
     * Builds the spanned text from [primary], applying the attribute spans,
     * the URL in [quaternary] and the locale in [tertiary].
     * Returns null when there is no text.
     */
    @Suppress("UNCHECKED_CAST")
    fun buildSpannedText(): SpannableString? {
        // In this layout, primary holds the text, secondary a list of ranges, tertiary a locale
        // tag and quaternary a URL; only the text decides whether a result is built.
        val text = primary as String? ?: return null
        val value = SpannableString(text)
        (secondary as List<l>?)?.forEach { range ->
            val type = EnumOrdinals.ordinal(range.c)
            // Ordinal 0 adds a verbatim TtsSpan, and ordinal 1 adds a LocaleSpan from the entry's
            // tag after casting the entry to j_2. Any other ordinal adds nothing.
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
            // The URL and locale spans cover the whole text and are skipped when their string is
            // null or empty.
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
        // Locale.US keeps number formatting the same whatever the device's locale is.
        val formatted = String.format(Locale.US, fmt, *args)
        if (quaternary != null) {
            FlutterJNI.a(formatted)
        }
    }

    /**
     * With a queue, the handler is registered through setQueuedHandler and the method returns;
     * otherwise setHandler is used. In both cases a null handler is passed as null rather than
     * wrapped.
     */
    fun registerListener(handler: MessageHandler?) {
        val channel = primary as String
        val transport = secondary as MessageTransport
        val queue = quaternary as TaskQueue?
        if (queue != null) {
            transport.setQueuedHandler(channel, if (handler != null) HandlerAdapter(14, this, handler, false) else null, queue)
            return
        }
        transport.setHandler(channel, if (handler != null) HandlerAdapter(14, this, handler, false) else null)
    }
}
