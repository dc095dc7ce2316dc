// Stand-in for the native half of the Mars reflow engine (the natives of ViewerCore): a plain
// renderer. It opens the book through the app's FileProvider (container.xml, OPF, spine), makes
// one page of each spine item's text, decodes the command records ViewerCore sends, answers them
// with the messages and callbacks the core waits for (states, taps, page numbers, moves, search,
// selection, markers, page texts, page images, links: a tap on a link's text answers with its
// href) and draws the pages of the three slots plainly onto the surface. It ignores the core's own
// GL draw records.
package jp.welvimex.android.mars.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes each record batch from nativeLoadBytecode in one pass, updating the shared paging,
 * style, search and mark state. Answers are packed by message, batched by post and run later on
 * the core's main handler through call, which finds the callback by reflection and does nothing
 * once nativeContext is null. A page is a whole spine item, so its CFI spine step is (item + 1) *
 * 2, and once laid out sendStates reports the item count as the page count. Drawn pages are cached
 * per item in pageImages; font, colour, margin, mark, resize and open changes clear that cache
 * before render next draws the three slots.
 */
final class MarsHost {
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final Pattern LINK = Pattern.compile("(?s)(<a\\s(?:[^>]*\\s)?href\\s*=[^>]*>)(.*?)</a>");
    private static final Pattern MARKED_LINK = Pattern.compile("\uE000([^\uE001]*)\uE001([^\uE002]*)\uE002");
    private static final Pattern CFI = Pattern.compile("/6/(\\d+)(?:\\[[^]]*])?!(?:.*?:(\\d+))?(?:.*?:(\\d+))?");

    /** One spine item: its path in the book, its text and its links. */
    static final class Item {
        final String href;
        final String text;
        final String title;
        final List<Link> links;

        Item(String href, String text, String title, List<Link> links) {
            this.href = href;
            this.text = text;
            this.title = title;
            this.links = links;
        }
    }

    /** A link: its href as the item writes it and the character range of its text. */
    static final class Link {
        final String href;
        final int start;
        final int end;

        Link(String href, int start, int end) {
            this.href = href;
            this.start = start;
            this.end = end;
        }
    }

    /** A highlight: the item it is in and its character range. */
    static final class Mark {
        final String id;
        final int item;
        final int start;
        final int end;
        final int color;

        Mark(String id, int item, int start, int end, int color) {
            this.id = id;
            this.item = item;
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }

    private static final Class<?>[] SELECTION_TYPES = {String.class, int.class, int.class, int.class, int.class,
            int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class,
            boolean.class, int.class, byte[].class};

    private final ViewerCore core;
    private final Map<String, Method> callbacks = new HashMap<>();
    final List<Item> items = new ArrayList<>();
    final List<Mark> marks = new ArrayList<>();
    private final Rect[] slots = {new Rect(), new Rect(), new Rect()};
    private final Map<Integer, Bitmap> pageImages = new HashMap<>();
    private int nextId = 1;

    Surface surface;
    int width;
    int height;
    boolean opened;
    boolean rightToLeft;
    int page;
    int limitPage = -1;
    int fallbackPage = -1;
    int mode = 1;
    int fontSize = 20;
    float lineSpacing = -1.0f;
    int textColor = Color.BLACK;
    int backgroundColor = Color.WHITE;
    int[] margins = {24, 24, 10, 10};
    String searchKeyword;
    boolean searchWrap;
    /** The item of each match of the last search, and the index of the focused one. */
    final List<Integer> matchPages = new ArrayList<>();
    int matchFocus = -1;
    /** The last picture drawn onto the surface. */
    Bitmap frame;
    FileProvider provider;
    ViewerCore.StoredPageCountsCacheProvider pageCountsCacheProvider;

    MarsHost(ViewerCore core) {
        this.core = core;
    }

    byte[] newId() {
        int id = nextId++;
        return new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id};
    }

    // ---- the natives ----

    byte[] nativeCreateContext(float density) {
        return newId();
    }

    void nativeDestroyContext(byte[] context) {
        opened = false;
        items.clear();
        surface = null;
    }

    void nativeSetViewerClient(byte[] context, ViewerCore.ViewerClient client) {
    }

    void nativeSetChromiumParams(MarsInitParams params) {
    }

    void nativeFlushChromiumStartupTasks() {
    }

    void nativeSetPageCountsCacheProvider(byte[] context, ViewerCore.StoredPageCountsCacheProvider provider) {
        this.pageCountsCacheProvider = provider;
    }

    void nativeSetOpfErrorHandler(byte[] context, OpfErrorHandler handler) {
    }

    void nativeSetNavErrorHandler(byte[] context, NavErrorHandler handler) {
    }

    void nativeAttachDisplay(byte[] context, Surface surface) {
        this.surface = surface;
        // A new display target, then a frame.
        post(message(4), message(3));
    }

    void nativeDetachDisplay(byte[] context) {
        this.surface = null;
    }

    void nativeResizeDisplay(byte[] context, int width, int height) {
        this.width = width;
        this.height = height;
        pageImages.clear();
        post(message(3));
        if (opened) {
            sendStates();
        }
    }

    long nativeGetSizeByScaling(byte[] context, int slot, float scale) {
        if (pageInSlot(slot) < 0 || width <= 0 || height <= 0) {
            return 0L;
        }
        long w = (long) (width * scale);
        long h = (long) (height * scale);
        return (w & 0xffffffffL) | (h << 32);
    }

    void nativeOpenContainerViaApi(byte[] context, FileProvider provider, int scrambleKey, int containerIndex,
                                   int progression, int spreadMode, int displayableLimitPage, int fallbackPage) {
        this.provider = provider;
        this.rightToLeft = progression == PageProgression.RIGHT_TO_LEFT.ordinal();
        this.limitPage = displayableLimitPage;
        this.fallbackPage = fallbackPage;
        items.clear();
        pageImages.clear();
        page = 0;
        int error = readBook();
        if (error != 0) {
            opened = false;
            post(message(2, error));
            return;
        }
        opened = true;
        mode = 3;
        post(message(1), message(6, !rightToLeft));
        sendStates();
        mode = 5;
        sendStates();
        post(message(3));
        // The core reads a page-count cache only while the app listens for one.
        if (core.pageCountsCacheChangeListener != null) {
            post(pageCountCache());
        }
    }

    void nativeShowPage(byte[] context, int id, int target) {
        boolean shown = goTo(target);
        post(message(20, id, shown));
        if (shown) {
            sendStates();
        }
    }

    void nativeCapturePage(byte[] context, int target, int w, int h, BitmapReceiver receiver) {
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawPage(new Canvas(bitmap), target, w, h);
        final int id = core.bitmapReceivers.put(receiver);
        core.mainHandler.post(() -> call("onGenerateBitmap", new Class<?>[] {int.class, Object.class}, id, bitmap));
    }

    byte[] nativeCreateCompositor(byte[] glViewId, boolean flag) {
        return newId();
    }

    void nativeDestroyCompositor(byte[] compositorId) {
    }

    void nativeBindCompositorAsTexture(byte[] glViewId, byte[] compositorId) {
    }

    void nativeSetCompositorListener(byte[] glViewId, byte[] compositorId, CompositorListener listener) {
    }

    void nativeAttachSpreadToCompositor(byte[] compositorId, byte[] spreadId, int slot) {
    }

    void nativeDetachSpreadFromCompositor(byte[] context, int slot) {
    }

    byte[] nativeCreateIndexArray(byte[] glViewId, int length) {
        return newId();
    }

    void nativeDestroyIndexArray(byte[] id) {
    }

    void nativeUpdateIndexArray(byte[] id, byte[] glViewId, ByteBuffer buffer) {
    }

    void nativeBindIndexArray(byte[] id, byte[] glViewId) {
    }

    byte[] nativeCreateVertexArray(byte[] glViewId, int length) {
        return newId();
    }

    void nativeDestroyVertexArray(byte[] id) {
    }

    void nativeUpdateVertexArray(byte[] id, byte[] glViewId, ByteBuffer buffer) {
    }

    void nativeBindVertexArray(byte[] id, byte[] glViewId) {
    }

    // ---- command records ----

    void nativeLoadBytecode(byte[] context, byte[] bytecode, int offset, int length) {
        ByteBuffer in = ByteBuffer.wrap(bytecode, offset, length);
        boolean draw = false;
        while (in.hasRemaining()) {
            int op = in.get();
            switch (op) {
                case 1:
                    setting(in.get(), in.getInt());
                    break;
                case 2:
                    // A frame: the core composites it (message 5) after the pages are drawn.
                    post(message(5));
                    draw = true;
                    break;
                case 3:
                case 19:
                case 52:
                    draw = true;
                    break;
                case 4:
                    in.get();
                    in.getInt();
                    in.getInt();
                    break;
                case 5:
                    in.position(in.position() + 64);
                    break;
                case 6:
                case 7:
                case 30:
                case 31:
                case 32:
                case 62:
                    if (op == 30) {
                        searchKeyword = null;
                        matchPages.clear();
                        matchFocus = -1;
                    }
                    break;
                case 37: {
                    // The selection ends: no bounds.
                    final Object[] none = {"", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, new byte[0]};
                    core.mainHandler.post(() -> call("onSelectionBoundsChanged", SELECTION_TYPES, none));
                    break;
                }
                case 39:
                    moveMatchFocus(in.get() != 0);
                    draw = true;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    in.getInt();
                    int pointers = in.getInt();
                    in.position(in.position() + 16 * pointers);
                    break;
                case 14:
                case 15:
                    in.getInt();
                    tap(in.getFloat(), in.getFloat());
                    in.getFloat();
                    break;
                case 18:
                    slots[in.get()].set(in.getInt(), in.getInt(), in.getInt(), in.getInt());
                    break;
                case 21:
                    shift(0);
                    break;
                case 22:
                    shift(2);
                    break;
                case 23:
                    in.get();
                    string(in);
                    break;
                case 25: {
                    int found = findTarget(in.get(), in);
                    in.get();
                    if (found < 0) {
                        post(message(2, 10));
                    } else {
                        goTo(found);
                        sendStates();
                        draw = true;
                    }
                    break;
                }
                case 26: {
                    int sub = in.get();
                    int id = in.getInt();
                    int found = findTarget(sub, in);
                    boolean shown = found >= 0 && goTo(found);
                    post(message(20, id, shown));
                    if (shown) {
                        sendStates();
                        draw = true;
                    }
                    break;
                }
                case 27: {
                    int sub = in.get();
                    int id = in.getInt();
                    int found = findTarget(sub, in);
                    post(message(14, id, found >= 0 ? found : -2));
                    break;
                }
                case 28:
                    in.getInt();
                    break;
                case 29: {
                    boolean caseSensitive = in.get() != 0;
                    boolean wrap = in.get() != 0;
                    search(string(in), caseSensitive, wrap);
                    draw = true;
                    break;
                }
                case 33:
                case 34:
                case 54:
                case 63:
                    in.get();
                    in.getInt();
                    break;
                case 35: {
                    // A long press: the word under the point.
                    float x = in.getFloat();
                    float y = in.getFloat();
                    select(x, y, x, y);
                    break;
                }
                case 36:
                    select(in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat());
                    break;
                case 38:
                    in.get();
                    break;
                case 40: {
                    // The text of a range.
                    int id = in.getInt();
                    int[] range = parseCfi(string(in));
                    String text = range == null || range[0] >= items.size() ? null : items.get(range[0]).text;
                    if (text == null || range[1] > range[2] || range[2] > text.length()) {
                        post(message(16, id, (byte) 0));
                    } else {
                        String json = "{\"text\":" + org.json.JSONObject.quote(text.substring(range[1], range[2])) + "}";
                        post(message(16, id, (byte) 1, json));
                    }
                    break;
                }
                case 42:
                case 56:
                case 57:
                case 60:
                    string(in);
                    break;
                case 44: {
                    int which = in.get();
                    float value = in.getFloat();
                    if (which == 0) {
                        lineSpacing = value;
                    }
                    break;
                }
                case 45:
                    for (int i = 0; i < 4; i++) {
                        margins[i] = in.getInt();
                    }
                    pageImages.clear();
                    break;
                case 46:
                case 48:
                case 49:
                case 50:
                case 51:
                    in.getInt();
                    break;
                case 47:
                    // 0 (ArgbColor.DEFAULT) leaves the default colour.
                    textColor = argb(in.getInt(), Color.BLACK);
                    pageImages.clear();
                    break;
                case 53:
                    backgroundColor = argb(in.getInt(), Color.WHITE);
                    pageImages.clear();
                    break;
                case 55: {
                    marks.clear();
                    int n = in.getInt();
                    for (int i = 0; i < n; i++) {
                        String id = string(in);
                        String cfi = string(in);
                        in.get();
                        int color = in.getInt();
                        int[] range = parseCfi(cfi);
                        if (range != null) {
                            marks.add(new Mark(id, range[0], range[1], range[2], color));
                        }
                    }
                    pageImages.clear();
                    draw = true;
                    break;
                }
                case 58:
                    for (int i = 0; i < 2; i++) {
                        in.get();
                        in.getFloat();
                        string(in);
                        in.getInt();
                    }
                    break;
                case 59:
                    in.get();
                    in.get();
                    break;
                case 61:
                    in.getInt();
                    string(in);
                    break;
                case 64: {
                    int id = in.getInt();
                    int start = in.getInt();
                    int count = in.getInt();
                    StringBuilder text = new StringBuilder();
                    for (int i = start; i < start + count && i < items.size(); i++) {
                        text.append(items.get(i).text);
                    }
                    post(message(21, id, (byte) 1, text.toString()));
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown command " + op);
            }
        }
        if (draw) {
            render();
        }
    }

    private void setting(int which, int value) {
        if (which == 4) {
            fontSize = value;
            pageImages.clear();
        }
    }

    /** RGBA as the core sends colours, to ARGB; 0 gives the default. */
    private static int argb(int rgba, int defaultColor) {
        return rgba == 0 ? defaultColor : (rgba >>> 8) | (rgba << 24);
    }

    private static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // ---- the book ----

    private String read(String path) throws IOException {
        if (provider.isScrambled(path)) {
            throw new IOException("Scrambled entry: " + path);
        }
        InputStream stream = provider.getInputStream(path);
        if (stream == null) {
            throw new IOException("No entry: " + path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            stream.close();
        }
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTR.matcher(tag);
        while (m.find()) {
            map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
        }
        return map;
    }

    /** Reads the spine; returns 0 or the engine error kind (6 container, 7 OPF, 9 I/O). */
    private int readBook() {
        String container;
        try {
            container = read("META-INF/container.xml");
        } catch (IOException e) {
            return 6;
        }
        Matcher rootfile = Pattern.compile("<rootfile\\b[^>]*>").matcher(container);
        String opfPath = rootfile.find() ? attributes(rootfile.group()).get("full-path") : null;
        if (opfPath == null) {
            return 6;
        }
        String opf;
        try {
            opf = read(opfPath);
        } catch (IOException e) {
            return 7;
        }
        String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        Map<String, String> manifest = new HashMap<>();
        Matcher item = Pattern.compile("<(?:\\w+:)?item\\b[^>]*>").matcher(opf);
        while (item.find()) {
            Map<String, String> a = attributes(item.group());
            manifest.put(a.get("id"), a.get("href"));
        }
        Matcher spine = Pattern.compile("<(?:\\w+:)?spine\\b[^>]*>").matcher(opf);
        if (spine.find() && "rtl".equals(attributes(spine.group()).get("page-progression-direction"))) {
            rightToLeft = true;
        }
        Matcher itemref = Pattern.compile("<(?:\\w+:)?itemref\\b[^>]*>").matcher(opf);
        while (itemref.find()) {
            String href = manifest.get(attributes(itemref.group()).get("idref"));
            if (href == null) {
                return 7;
            }
            String path = base + href;
            try {
                String xhtml = read(path);
                Matcher title = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.DOTALL).matcher(xhtml);
                List<Link> links = new ArrayList<>();
                items.add(new Item(path, linkedText(xhtml, links), title.find() ? plainText(title.group(1)).trim() : "",
                        links));
            } catch (IOException e) {
                return 9;
            }
        }
        return items.isEmpty() ? 7 : 0;
    }

    static String plainText(String xhtml) {
        String body = xhtml.replaceAll("(?is)<head\\b.*?</head>", "").replaceAll("(?is)<(script|style)\\b.*?</\\1>", "");
        body = body.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</(p|div|h\\d|li)>", "\n");
        body = body.replaceAll("<[^>]*>", "").replaceAll("[ \\t\\r]+", " ").replaceAll(" ?\\n ?", "\n");
        body = body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&nbsp;", " ").replace("&amp;", "&");
        return body.replaceAll("\\n{2,}", "\n").trim();
    }

    /** The plain text of an item; adds the href and text range of each of its links to links. */
    static String linkedText(String xhtml, List<Link> links) {
        // Each link's text is marked, its href beside it, and the marks taken out of the plain text.
        Matcher link = LINK.matcher(xhtml);
        StringBuffer marked = new StringBuffer();
        while (link.find()) {
            String href = attributes(link.group(1)).get("href");
            link.appendReplacement(marked, Matcher.quoteReplacement("\uE000" + href + "\uE001" + link.group(2) + "\uE002"));
        }
        link.appendTail(marked);
        String text = plainText(marked.toString());
        Matcher m = MARKED_LINK.matcher(text);
        StringBuilder plain = new StringBuilder();
        int last = 0;
        while (m.find()) {
            plain.append(text, last, m.start());
            int start = plain.length();
            plain.append(m.group(2));
            links.add(new Link(m.group(1), start, plain.length()));
            last = m.end();
        }
        return plain.append(text.substring(last)).toString();
    }

    /** The page shown in a slot: 1 the current one, 0 the left and 2 the right neighbour, or -1. */
    int pageInSlot(int slot) {
        if (!opened) {
            return -1;
        }
        int step = slot == 1 ? 0 : (slot == 2) != rightToLeft ? 1 : -1;
        int target = page + step;
        return target >= 0 && target < items.size() && displayable(target) ? target : -1;
    }

    private boolean displayable(int target) {
        return limitPage < 0 || target <= limitPage;
    }

    private boolean goTo(int target) {
        if (!opened || target < 0 || target >= items.size()) {
            return false;
        }
        if (!displayable(target)) {
            if (fallbackPage < 0 || fallbackPage >= items.size()) {
                return false;
            }
            target = fallbackPage;
        }
        page = target;
        return true;
    }

    /** The core moved the page in slot 0 or 2 to the middle. */
    private void shift(int slot) {
        int target = pageInSlot(slot);
        if (target >= 0) {
            page = target;
        }
        sendStates();
    }

    /** Reads the target of records 25, 26 and 27; returns its page or -1. */
    private int findTarget(int sub, ByteBuffer in) {
        switch (sub) {
            case 0:
                in.getInt();
                string(in);
                return 0;
            case 1:
            case 2:
            case 3: {
                // Opcode 25 sends a CFI as 1, opcodes 26 and 27 as 3: the string tells which it is.
                String target = string(in);
                if (!target.startsWith("epubcfi(")) {
                    return pageOfHref(target);
                }
                int[] range = parseCfi(target);
                return range == null || range[0] >= items.size() ? -1 : range[0];
            }
            case 4: {
                int item = in.getInt();
                in.getInt();
                return item >= 0 && item < items.size() ? item : -1;
            }
            case 5: {
                int found = pageOfHref(string(in));
                in.getFloat();
                return found;
            }
            default:
                throw new IllegalStateException("Unknown target " + sub);
        }
    }

    private int pageOfHref(String href) {
        int hash = href.indexOf('#');
        String path = hash >= 0 ? href.substring(0, hash) : href;
        for (int i = 0; i < items.size(); i++) {
            String itemHref = items.get(i).href;
            if (!path.isEmpty() && (itemHref.equals(path) || itemHref.endsWith("/" + path))) {
                return i;
            }
        }
        return -1;
    }

    /** Item, start and end of this host's CFIs: epubcfi(/6/STEP!/4,/1:START,/1:END). */
    static int[] parseCfi(String cfi) {
        Matcher m = CFI.matcher(cfi);
        if (!m.find()) {
            return null;
        }
        int start = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        int end = m.group(3) != null ? Integer.parseInt(m.group(3)) : start;
        return new int[] {Integer.parseInt(m.group(1)) / 2 - 1, start, end};
    }

    static String cfi(int item, int start, int end) {
        return "epubcfi(/6/" + (item + 1) * 2 + "!/4,/1:" + start + ",/1:" + end + ")";
    }

    // ---- answers ----

    private void search(String keyword, boolean caseSensitive, boolean wrap) {
        searchKeyword = keyword;
        searchWrap = wrap;
        matchPages.clear();
        matchFocus = -1;
        String key = caseSensitive ? keyword : keyword.toLowerCase(Locale.ROOT);
        for (int i = 0; i < items.size() && !key.isEmpty() && displayable(i); i++) {
            String text = caseSensitive ? items.get(i).text : items.get(i).text.toLowerCase(Locale.ROOT);
            for (int at = text.indexOf(key); at >= 0; at = text.indexOf(key, at + key.length())) {
                if (matchFocus < 0 && i >= page) {
                    matchFocus = matchPages.size();
                }
                matchPages.add(i);
            }
        }
        if (matchFocus < 0 && wrap && !matchPages.isEmpty()) {
            matchFocus = 0;
        }
        final int matches = matchPages.size();
        core.mainHandler.post(() -> call("onSearchMatchCountUpdated", new Class<?>[] {int.class}, matches));
        if (matchFocus >= 0) {
            focusMatch();
        } else if (matches > 0) {
            core.mainHandler.post(() -> call("onSearchReachedToEnd", new Class<?>[0]));
        }
        core.mainHandler.post(() -> call("onSearchFinished", new Class<?>[] {int.class}, matches));
    }

    /** Moves the search focus one match on or back; past either end it wraps or reports the end. */
    private void moveMatchFocus(boolean forward) {
        int next = matchFocus + (forward ? 1 : -1);
        if (next < 0 || next >= matchPages.size()) {
            if (!searchWrap || matchPages.isEmpty()) {
                core.mainHandler.post(() -> call("onSearchReachedToEnd", new Class<?>[0]));
                return;
            }
            next = forward ? 0 : matchPages.size() - 1;
        }
        matchFocus = next;
        focusMatch();
    }

    private void focusMatch() {
        final int index = matchFocus;
        final int shown = matchPages.get(index);
        goTo(shown);
        sendStates();
        core.mainHandler.post(() -> call("onSearchMatchFocusUpdated", new Class<?>[] {int.class, int.class}, index, shown));
    }

    private void tap(float x, float y) {
        Rect bounds = slots[1];
        int current = pageInSlot(1);
        if (current >= 0 && bounds.width() > 0) {
            StaticLayout layout = layout(current, bounds.width(), bounds.height());
            int offset = offsetAt(layout, bounds, x, y);
            for (Mark mark : marks) {
                if (mark.item == current && offset >= mark.start && offset < mark.end) {
                    post(message(17, mark.id));
                    return;
                }
            }
            for (Link link : items.get(current).links) {
                android.graphics.Path path = new android.graphics.Path();
                layout.getSelectionPath(link.start, link.end, path);
                Region region = new Region();
                region.setPath(path, new Region(0, 0, layout.getWidth(), layout.getHeight()));
                if (region.contains((int) (x - bounds.left - margin(0)), (int) (y - bounds.top - margin(2)))) {
                    // A link with a scheme goes out (message 11); others resolve against the item (message 10).
                    java.net.URI target = java.net.URI.create(items.get(current).href).resolve(link.href);
                    post(message(target.isAbsolute() ? 11 : 10, target.toString()));
                    return;
                }
            }
        }
        post(message(7, 0, false));
    }

    /** Selects the text between two points of the current page (a word when they are equal). */
    private void select(float x1, float y1, float x2, float y2) {
        Rect bounds = slots[1];
        int current = pageInSlot(1);
        if (current < 0 || bounds.width() <= 0) {
            return;
        }
        String text = items.get(current).text;
        StaticLayout layout = layout(current, bounds.width(), bounds.height());
        int start = offsetAt(layout, bounds, x1, y1);
        int end = offsetAt(layout, bounds, x2, y2);
        if (start > end) {
            int swap = start;
            start = end;
            end = swap;
        }
        if (start == end && !text.isEmpty()) {
            // The word at the point, or else the nearest one before it.
            int at = Math.min(start, text.length() - 1);
            while (at > 0 && !Character.isLetterOrDigit(text.charAt(at))) {
                at--;
            }
            start = at;
            end = at;
            while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
                start--;
            }
            while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
                end++;
            }
        }
        if (start >= end) {
            return;
        }
        Rect startRect = charRect(layout, bounds, start);
        Rect endRect = charRect(layout, bounds, end - 1);
        ByteArrayOutputStream regions = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(regions);
        try {
            for (int line = layout.getLineForOffset(start); line <= layout.getLineForOffset(end - 1); line++) {
                float left = bounds.left + margin(0) + layout.getPrimaryHorizontal(Math.max(start, layout.getLineStart(line)));
                float right = bounds.left + margin(0) + layout.getPrimaryHorizontal(Math.min(end, layout.getLineEnd(line)));
                float top = bounds.top + margin(2) + layout.getLineTop(line);
                float bottom = bounds.top + margin(2) + layout.getLineBottom(line);
                float[] corners = {left, top, right, top, right, bottom, left, bottom};
                for (float value : corners) {
                    out.writeFloat(value);
                }
                out.writeInt(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final Object[] args = {cfi(current, start, end), 2, start, startRect.left, startRect.top, startRect.right,
                startRect.bottom, end, endRect.left, endRect.top, endRect.right, endRect.bottom, 0, 0, true, 0,
                regions.toByteArray()};
        core.mainHandler.post(() -> call("onSelectionBoundsChanged", SELECTION_TYPES, args));
    }

    private int offsetAt(StaticLayout layout, Rect bounds, float x, float y) {
        int line = layout.getLineForVertical((int) (y - bounds.top - margin(2)));
        return layout.getOffsetForHorizontal(line, x - bounds.left - margin(0));
    }

    private Rect charRect(StaticLayout layout, Rect bounds, int offset) {
        int line = layout.getLineForOffset(offset);
        int left = (int) layout.getPrimaryHorizontal(offset);
        int right = offset + 1 < layout.getLineEnd(line) ? (int) layout.getPrimaryHorizontal(offset + 1) : left + 1;
        int dx = bounds.left + margin(0);
        int dy = bounds.top + margin(2);
        return new Rect(dx + left, dy + layout.getLineTop(line), dx + Math.max(right, left + 1),
                dy + layout.getLineBottom(line));
    }

    /** The whole paging state (ViewerCore.onUpdateStates), posted like the engine's messages. */
    void sendStates() {
        // While it lays the book out (mode 3) the engine knows no pages yet.
        int count = opened && mode != 3 ? items.size() : 0;
        int flags = opened ? 1 : 0;
        if (opened && page + 1 < count && displayable(page + 1)) {
            flags |= 0x40;
        }
        if (opened && page > 0) {
            flags |= 0x80;
        }
        if (pageInSlot(0) >= 0) {
            flags |= 0x4000;
        }
        if (pageInSlot(2) >= 0) {
            flags |= 0x8000;
        }
        int current = opened ? page : -1;
        Object[] args = new Object[35];
        Class<?>[] types = new Class<?>[35];
        args[0] = (byte) (mode - 1);
        types[0] = byte.class;
        int[] ints = {flags, count, count, count, current, 0, current, -1, opened ? 2 : 0, 0,
                current, opened ? 1 : 0, opened ? 0 : -1, -1, -1, -1};
        for (int i = 0; i < ints.length; i++) {
            args[i + 1] = ints[i];
            types[i + 1] = int.class;
        }
        for (int slot = 0; slot < 3; slot++) {
            int at = 17 + slot * 6;
            boolean present = pageInSlot(slot) >= 0;
            args[at] = 1.0f;
            args[at + 1] = 0.0f;
            args[at + 2] = 1.0f;
            args[at + 3] = present ? width : 0;
            args[at + 4] = present ? height : 0;
            args[at + 5] = 1 << 4;
            types[at] = float.class;
            types[at + 1] = float.class;
            types[at + 2] = float.class;
            types[at + 3] = int.class;
            types[at + 4] = int.class;
            types[at + 5] = int.class;
        }
        core.mainHandler.post(() -> call("onUpdateStates", types, args));
        if (opened) {
            Item item = items.get(page);
            post(message(13, 0, true, page, 1, item.href, item.href + "," + item.title, cfi(page, 0, 0), false));
        }
    }

    /** Message 19: the page counts of this layout, for the app's cache. */
    private byte[] pageCountCache() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(19);
            out.writeInt(1);
            out.writeInt(items.size());
            out.writeByte(1);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(10);
            out.writeByte(width > height ? 1 : 0);
            out.writeByte(0);
            out.writeByte(1);
            out.writeInt(fontSize);
            out.writeByte(0);
            out.writeFloat(lineSpacing);
            out.writeFloat(1.0f);
            out.writeByte(0);
            for (int margin : margins) {
                out.writeInt(margin);
            }
            writeString(out, "");
            writeString(out, "");
            out.writeInt(items.size());
            for (int i = 0; i < items.size(); i++) {
                out.writeInt(1);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- drawing ----

    /** A margin (left, right, top, bottom) in pixels: the core sends them in density-independent pixels. */
    private int margin(int which) {
        return Math.round(margins[which] * core.displayDensity);
    }

    StaticLayout layout(int target, int w, int h) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(fontSize * core.displayDensity);
        int textWidth = Math.max(1, w - margin(0) - margin(1));
        String text = items.get(target).text;
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0.0f, lineSpacing > 0 ? lineSpacing : 1.0f)
                .build();
    }

    /** Draws a page: its colour, its highlights and its text inside the margins. */
    void drawPage(Canvas canvas, int target, int w, int h) {
        canvas.drawColor(backgroundColor);
        if (target < 0 || target >= items.size()) {
            return;
        }
        StaticLayout layout = layout(target, w, h);
        canvas.save();
        canvas.clipRect(0, 0, w, h - margin(3));
        canvas.translate(margin(0), margin(2));
        Paint highlight = new Paint();
        String text = items.get(target).text;
        for (Mark mark : marks) {
            if (mark.item == target && mark.start < mark.end && mark.end <= text.length()) {
                highlight.setColor(mark.color);
                android.graphics.Path path = new android.graphics.Path();
                layout.getSelectionPath(mark.start, mark.end, path);
                canvas.drawPath(path, highlight);
            }
        }
        layout.draw(canvas);
        canvas.restore();
    }

    private Bitmap pageImage(int target, int w, int h) {
        Bitmap image = pageImages.get(target);
        if (image == null || image.getWidth() != w || image.getHeight() != h) {
            image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawPage(new Canvas(image), target, w, h);
            pageImages.put(target, image);
        }
        return image;
    }

    /** Draws the pages of the three slots at their bounds onto the surface. */
    void render() {
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.DKGRAY);
        for (int slot = 0; slot < 3; slot++) {
            int target = pageInSlot(slot);
            Rect bounds = slots[slot];
            if (target >= 0 && bounds.width() > 0 && bounds.height() > 0) {
                canvas.drawBitmap(pageImage(target, bounds.width(), bounds.height()), null, new RectF(bounds), null);
            }
        }
        frame = picture;
        Surface target = surface;
        if (target != null && target.isValid()) {
            Canvas surfaceCanvas = target.lockCanvas(null);
            try {
                surfaceCanvas.drawBitmap(picture, 0, 0, null);
            } finally {
                target.unlockCanvasAndPost(surfaceCanvas);
            }
        }
    }

    // ---- messages ----

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    /** One message: its byte, then ints, bytes, booleans and strings as the decoders read them. */
    static byte[] message(int kind, Object... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(kind);
            for (Object value : values) {
                if (value instanceof Integer) {
                    out.writeInt((Integer) value);
                } else if (value instanceof Byte) {
                    out.writeByte((Byte) value);
                } else if (value instanceof Boolean) {
                    out.writeBoolean((Boolean) value);
                } else {
                    writeString(out, (String) value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Hands a batch of messages (ended by byte 0) to the core on the main thread. */
    void post(byte[]... messages) {
        ByteArrayOutputStream batch = new ByteArrayOutputStream();
        for (byte[] message : messages) {
            batch.write(message, 0, message.length);
        }
        batch.write(0);
        final byte[] bytes = batch.toByteArray();
        core.mainHandler.post(() -> call("onHandleMessages", new Class<?>[] {byte[].class}, (Object) bytes));
    }

    /** Calls one of the core's callbacks for native code, as JNI would, unless it was destroyed. */
    void call(String name, Class<?>[] types, Object... args) {
        if (core.nativeContext == null) {
            return;
        }
        try {
            Method method = callbacks.get(name);
            if (method == null) {
                method = ViewerCore.class.getDeclaredMethod(name, types);
                method.setAccessible(true);
                callbacks.put(name, method);
            }
            method.invoke(core, args);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
