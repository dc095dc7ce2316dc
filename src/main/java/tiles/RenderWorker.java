/*
 * A TileWorker thread takes each job from its queue and passes it to process, which branches on
 * mode. In mode 0 a page key is reduced to a cache key, and the page size is read from the
 * source's documentCache or computed and stored there. The size is then posted to the session's
 * Handler. In mode 1 each request string of a PageLoadTask is turned into a CFI or left null, and
 * buildCfi adds the spine step taken from the loader's page refs. The array of results is posted
 * to the loader's Handler. Any failure is rethrown so that TileWorker.run can hand it to
 * job.onError.
 */
package tiles;

import epub.cfi.EpubCfiUtil;

import app.dialog.TaskRunnable;

import epub.ManifestEntry;
import epub.PackageDocumentParser;
import epub.PathEntry;
import epub.PublicationLoader;

import constraintsolver.CommandType;

import app.reader.page.LabeledValue;
import app.reader.page.PageLoadTask;
import app.reader.page.PageLoader;
import app.reader.page.KoboSpanIndex;
import app.reader.page.SpanMatcher;
import app.reader.page.TocNode;
import app.reader.page.TrackedQueue;

import app.pager.AbstractPdfSource;

import paths.BookPaths;

import model.ValueHolder;

import errors.PageException;
import errors.RenderException;

import span.SpanAnchor;

import epub.PageRef;

import android.os.Handler;

import kotlin.Triple;
import kotlin.text.StringsKt;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Two modes, chosen by the constructor. Mode 0 resolves page sizes for LoadRequest jobs; mode 1 turns
 * stored locations into CFI strings for PageLoadTask jobs.
 */
public final class RenderWorker extends TileWorker {
    /**
     * Holds 0 or 1, set by the constructor used; it selects the branch in process and the type
     * that target is cast to.
     */
    public final int mode;
    /**
     * Holds an AbstractPdfSource in mode 0 and a PageLoader in mode 1. buildCfi always casts it to
     * PageLoader, so buildCfi must only be called in mode 1.
     */
    public final Object target;

    public RenderWorker(AbstractPdfSource source, LinkedBlockingQueue queue) {
        // The value 7 is passed to TileWorker, which applies it with Process.setThreadPriority
        // when the thread starts. Mode 1 uses 10, and on Android a higher value means a lower
        // priority.
        super(queue, 7);
        this.mode = 0;
        this.target = source;
    }

    public RenderWorker(PageLoader pageLoader, TrackedQueue trackedQueue) {
        super(trackedQueue, 10);
        this.mode = 1;
        this.target = pageLoader;
    }

    @Override
    public final void process(TileJob job) {
        try {
            switch (mode) {
                case 0: {
                    LoadRequest pageJob = (LoadRequest) job;
                    String pageKey = pageJob.pageKey;
                    AbstractPdfSource pdfSource = (AbstractPdfSource) target;
                    // Drops everything up to and including the first underscore, so "3_page12"
                    // becomes "page12". Without an underscore, indexOf returns -1 and the whole
                    // key is kept.
                    String key = pageKey.substring(pageKey.indexOf("_") + 1);
                    ConcurrentHashMap sizeCache = pdfSource.documentCache;
                    // Sizes are cached under the stripped key, so page keys that differ only
                    // before the underscore share one entry, and getPageSize runs only on a miss.
                    Size size = (Size) sizeCache.get(key);
                    if (size == null) {
                        try {
                            size = pdfSource.getPageSize(key);
                        } catch (Throwable throwable) {
                            // A PageException is rethrown as it is. A RenderException has its
                            // code, page key and cause copied into a new PageException. An
                            // OutOfMemoryError becomes code 1, and any other throwable becomes
                            // code 999999. The result leaves process and ends up in job.onError.
                            PageException error;
                            if (!(throwable instanceof PageException)) {
                                if (!(throwable instanceof RenderException)) {
                                    error = throwable instanceof OutOfMemoryError
                                            ? new PageException(1, key, throwable)
                                            : new PageException(999999, key, throwable);
                                } else {
                                    RenderException renderError = (RenderException) throwable;
                                    String errorKey = renderError.pageKey;
                                    Throwable cause = renderError.getCause();
                                    int code = renderError.code;
                                    error = new PageException(code, errorKey, cause);
                                }
                            } else {
                                error = (PageException) throwable;
                            }
                            throw error;
                        }
                        // The size is stored only after a successful call, so a page that failed
                        // is tried again on its next request.
                        sizeCache.put(key, size);
                    }
                    // Cancellation is checked only after the work is done. A job cancelled mid-run
                    // still computes and caches the size but posts nothing.
                    if (!pageJob.cancelled) {
                        Handler resultConsumer = pageJob.session.consumer;
                        String label = pageJob.label;
                        // The result runs on the Handler's thread as a TaskRunnable of kind 2,
                        // carrying the job, its label and the size.
                        resultConsumer.post(new TaskRunnable(pageJob, label, size, 2));
                    }
                    return;
                }
                default: {
                    PageLoadTask task = (PageLoadTask) job;
                    PageLoader pageLoader = (PageLoader) target;
                    // On a closed loader nothing is computed or posted, and the task receives no
                    // callback at all.
                    if (!pageLoader.closed) {
                        int index = task.index;
                        LabeledValue[] requests = task.requests;
                        // The kind comes from CommandType.ordinal of task.index. 0 parses
                        // dom-position strings, 1 parses span-format strings, and any other value
                        // throws IllegalStateException, which reaches job.onError.
                        int kind = CommandType.ordinal(index);
                        Comparator comparator = PageLoader.POOL;
                        String[] results;
                        if (kind != 0) {
                            if (kind != 1) {
                                throw new IllegalStateException();
                            }
                            // A copy is sorted so that requests are handled in comparator order.
                            // The results stay aligned with the original array through the
                            // identity search below.
                            LabeledValue[] sorted = Arrays.copyOf(requests, requests.length);
                            Arrays.sort(sorted, comparator);
                            results = new String[requests.length];
                            for (LabeledValue request : sorted) {
                                // Finds the request's original index by reference. This makes the
                                // loop quadratic in the number of requests, and a request object
                                // that appears twice maps to its first index both times.
                                int position = 0;
                                while (true) {
                                    if (position >= requests.length) {
                                        position = -1;
                                        break;
                                    }
                                    if (requests[position] == request) {
                                        break;
                                    }
                                    position++;
                                }
                                String value = request.value;
                                // A value without the span marker is copied through only if it is
                                // already a CFI; otherwise its slot stays null.
                                if (!SpanMatcher.hasSpanFormatMarker(value)) {
                                    if (EpubCfiUtil.isCfi(value)) {
                                        results[position] = value;
                                    }
                                } else {
                                    // Splits "href#-span-format-/A/B" at the first '#'. If there
                                    // is no '#', both parts are the whole value, and the
                                    // startsWith check then fails unless the value itself begins
                                    // with the marker.
                                    String href = StringsKt.substringBefore(value, "#", value);
                                    String fragment = StringsKt.substringAfter(value, "#", value);
                                    Triple range;
                                    if (!href.isEmpty() && fragment.startsWith("-span-format-/")) {
                                        // 14 is the length of "-span-format-/", so what remains is
                                        // "A/B".
                                        String anchors = fragment.substring(14);
                                        String startText = StringsKt.substringBefore(anchors, "/", anchors);
                                        // The split is at the first '/', so "a/b/c" gives a start
                                        // of "a" and an end of "b/c".
                                        String endText = StringsKt.substringAfter(anchors, "/", anchors);
                                        if (!startText.isEmpty() && !endText.isEmpty()) {
                                            SpanAnchor startAnchor = SpanAnchor.parse(startText);
                                            SpanAnchor endAnchor = SpanAnchor.parse(endText);
                                            if (startAnchor != null && endAnchor != null) {
                                                range = new Triple(href, startAnchor, endAnchor);
                                            } else {
                                                range = null;
                                            }
                                        } else {
                                            range = null;
                                        }
                                    } else {
                                        range = null;
                                    }
                                    // A string that does not parse leaves its slot null, the same
                                    // as a failed lookup.
                                    if (range != null) {
                                        String rangeHref = (String) range.getFirst();
                                        SpanAnchor end = (SpanAnchor) range.getThird();
                                        SpanAnchor start = (SpanAnchor) range.getSecond();
                                        // A null index means the document could not be loaded, and
                                        // the CFI is then null.
                                        KoboSpanIndex spanIndex = PageLoader.getOrLoad(pageLoader, rangeHref);
                                        String cfi;
                                        if (spanIndex == null) {
                                            cfi = null;
                                        } else {
                                            HashMap spanMap = spanIndex.spanMap;
                                            // Both anchor ids are looked up in the span map. The
                                            // CFI uses the first child of each span together with
                                            // the anchor offsets, and a missing span or child
                                            // gives null.
                                            TocNode startSpan = (TocNode) spanMap.get(start.id);
                                            TocNode endSpan = (TocNode) spanMap.get(end.id);
                                            if (startSpan != null && endSpan != null) {
                                                TocNode startChild = startSpan.childAtIndex(0);
                                                TocNode endChild = endSpan.childAtIndex(0);
                                                if (startChild != null && endChild != null) {
                                                    cfi = buildCfi(rangeHref, startChild, start.offset, endChild, end.offset);
                                                } else {
                                                    cfi = null;
                                                }
                                            } else {
                                                cfi = null;
                                            }
                                        }
                                        results[position] = cfi;
                                    }
                                }
                            }
                        } else {
                            LabeledValue[] sorted = Arrays.copyOf(requests, requests.length);
                            Arrays.sort(sorted, comparator);
                            results = new String[requests.length];
                            for (LabeledValue request : sorted) {
                                int position = 0;
                                while (true) {
                                    if (position >= requests.length) {
                                        position = -1;
                                        break;
                                    }
                                    if (requests[position] == request) {
                                        break;
                                    }
                                    position++;
                                }
                                String value = request.value;
                                // The marker must appear after index 0, so at least one character
                                // of href comes before it. A value that starts with the marker
                                // falls through to the CFI check.
                                if (value.indexOf("#-dom-position-/") > 0) {
                                    String href = StringsKt.substringBefore(value, "#", value);
                                    String fragment = StringsKt.substringAfter(value, "#", value);
                                    Triple range;
                                    if (!href.isEmpty() && fragment.startsWith("-dom-position-/")) {
                                        // 15 is the length of "-dom-position-/".
                                        String positions = fragment.substring(15);
                                        String startText = StringsKt.substringBefore(positions, "/", positions);
                                        String endText = StringsKt.substringAfter(positions, "/", positions);
                                        if (!startText.isEmpty() && !endText.isEmpty()) {
                                            // Either parse returning null makes the range null and
                                            // leaves the slot empty.
                                            ValueHolder startPosition = ValueHolder.parse(startText);
                                            ValueHolder endPosition = ValueHolder.parse(endText);
                                            if (startPosition != null && endPosition != null) {
                                                range = new Triple(href, startPosition, endPosition);
                                            } else {
                                                range = null;
                                            }
                                        } else {
                                            range = null;
                                        }
                                    } else {
                                        range = null;
                                    }
                                    if (range != null) {
                                        String rangeHref = (String) range.getFirst();
                                        ValueHolder end = (ValueHolder) range.getThird();
                                        ValueHolder start = (ValueHolder) range.getSecond();
                                        KoboSpanIndex spanIndex = PageLoader.getOrLoad(pageLoader, rangeHref);
                                        String cfi;
                                        if (spanIndex == null) {
                                            cfi = null;
                                        } else {
                                            // Unlike the span branch, findTargetSpan resolves each
                                            // position straight to the node passed to buildCfi,
                                            // with no child step.
                                            TocNode startSpan = SpanMatcher.findTargetSpan(spanIndex, start);
                                            TocNode endSpan = SpanMatcher.findTargetSpan(spanIndex, end);
                                            cfi = startSpan != null && endSpan != null
                                                    ? buildCfi(rangeHref, startSpan, start.offset, endSpan, end.offset)
                                                    : null;
                                        }
                                        results[position] = cfi;
                                    }
                                } else if (EpubCfiUtil.isCfi(value)) {
                                    results[position] = value;
                                }
                            }
                        }
                        // Posts one slot per request in the original order, null where no CFI was
                        // produced, as a TaskRunnable of kind 8 that carries this worker and the
                        // task.
                        pageLoader.handler.post(new TaskRunnable(this, task, results, 8));
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked exceptions included, so
            // TileWorker.run sees it as it was and passes it to onError.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns "epubcfi(/6/N!range)", or null when the range cannot be built. The start and end
     * must be in document order, and their paths must share a '/' after the first character. N is
     * the spine index of the first page ref whose resolved path equals href, or -1 when none
     * matches.
     */
    public String buildCfi(String href, TocNode start, int startOffset, TocNode end, int endOffset) {
        boolean ordered;
        // Each offset must not exceed its node's depth. Then the start path must sort before the
        // end path, or equal it with startOffset <= endOffset. For example, equal indices with
        // offsets 5 and 3 give null.
        if (start.depth >= startOffset && end.depth >= endOffset) {
            int[] startIndices = start.pathIndices();
            int[] endIndices = end.pathIndices();
            if (startIndices != null && endIndices != null) {
                int order = BookPaths.compare(startIndices, endIndices);
                ordered = order < 0 || order == 0 && startOffset <= endOffset;
            } else {
                ordered = false;
            }
        } else {
            ordered = false;
        }
        int i = 0;
        String range;
        if (ordered) {
            String startPath = start.path();
            String endPath = end.path();
            if (startPath.equals(endPath)) {
                // With startPath "/4/2" and offsets 5 and 9, the range is "/4/2,:5,:9".
                range = startPath + ",:" + startOffset + ",:" + endOffset;
            } else {
                int startLength = startPath.length();
                int endLength = endPath.length();
                // Position of the last '/' in the common prefix of both paths
                int common = 0;
                // Starts at 1 so that a leading '/' shared by both paths is never taken as the
                // split. For "/4/2/6" and "/4/8", the last matching '/' is at 2, giving the range
                // "/4,/2/6:5,/8:9" for offsets 5 and 9.
                for (int j = 1; j < startLength && j < endLength; j++) {
                    char ch = startPath.charAt(j);
                    if (ch != endPath.charAt(j)) {
                        break;
                    }
                    if (ch == '/') {
                        common = j;
                    }
                }
                // A value of 0 means no '/' matched after the first character, as with "/4" and
                // "/6", so no range is produced.
                if (common != 0) {
                    range = startPath.substring(0, common) + "," + startPath.substring(common) + ":" + startOffset
                            + "," + endPath.substring(common) + ":" + endOffset;
                } else {
                    range = null;
                }
            }
        } else {
            range = null;
        }
        if (range == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("epubcfi(/6/");
        PageRef[] pageRefs = ((PageLoader) target).factories;
        int length = pageRefs.length;
        // Page refs are scanned in order, and the loop only continues on a mismatch. If no ref
        // matches, the spine index is -1 and the string is still built.
        while (true) {
            int spineIndex;
            if (i < length) {
                PageRef pageRef = pageRefs[i];
                PublicationLoader publication = pageRef.publication;
                String itemId = pageRef.itemId;
                PathEntry[] entries;
                // If the publication fails to load, its ref has no entries and is skipped.
                if (!publication.ensureLoaded()) {
                    entries = new PathEntry[0];
                } else {
                    PackageDocumentParser packageDoc = publication.packageDoc;
                    HashMap itemsById = packageDoc.itemsById;
                    // Each id visited so far is recorded, so a fallback cycle such as a to b to a
                    // stops after b instead of looping forever.
                    HashSet visited = new HashSet<>();
                    visited.add(itemId);
                    ManifestEntry entry = (ManifestEntry) itemsById.get(itemId);
                    ArrayList list = new ArrayList<>();
                    ManifestEntry next;
                    // Follow the chain of linked entries until it ends or repeats an id
                    for (; entry != null; entry = next) {
                        String fallback = entry.fallback;
                        boolean seen = visited.contains(fallback);
                        String path = null;
                        if (fallback != null && !seen) {
                            next = (ManifestEntry) itemsById.get(fallback);
                            visited.add(fallback);
                        } else {
                            next = null;
                        }
                        String id = entry.id;
                        URI uri = publication.resolveHref(entry);
                        // The path stays null when the resolved URI is not a valid relative path,
                        // so that entry can never equal href.
                        if (PublicationLoader.isValidRelativePath(uri)) {
                            path = uri.getPath();
                        }
                        list.add(new PathEntry(id, path));
                    }
                    entries = (PathEntry[]) list.toArray(new PathEntry[0]);
                }
                int count = entries.length;
                int j = 0;
                PathEntry match;
                // Takes the entry whose label equals the ref's label. If none does, it takes the
                // first entry, which is the item itself.
                while (true) {
                    if (j >= count) {
                        match = count > 0 ? entries[0] : null;
                        break;
                    }
                    match = entries[j];
                    if (match.label.equals(pageRef.label)) {
                        break;
                    }
                    j++;
                }
                if (match == null || !href.equals(match.path)) {
                    i++;
                    continue;
                }
                spineIndex = pageRef.spineIndex;
            } else {
                spineIndex = -1;
            }
            return stringBuilder.append(spineIndex).append("!").append(range).append(")").toString();
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
