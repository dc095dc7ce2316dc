package span;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A point in a document by Kobo span: "[kobo.12.3]:5" is offset 5 in span kobo.12.3. */
public final class SpanAnchor {
    private static final Pattern ANCHOR = Pattern.compile("^\\[(kobo\\.\\d+\\.\\d+)\\](?::(\\d+))?$");

    public final String id;
    public final int offset;

    public SpanAnchor(String id, int offset) {
        this.id = id;
        this.offset = offset;
    }

    /** Null when text is no span anchor. */
    public static SpanAnchor parse(String text) {
        Matcher matcher = ANCHOR.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        try {
            return new SpanAnchor(matcher.group(1), matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
