package paths;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Paths of the entries of a book archive. */
public final class BookPaths {
    private BookPaths() {
    }

    /**
     * Resolves href against the directory of the entry base: "OEBPS/text/p1.xhtml" and
     * "../img/a%20b.jpg#x" give "OEBPS/img/a b.jpg" when decode is set (escapes decoded, fragment
     * dropped, as archive entry names are written), else "OEBPS/img/a%20b.jpg#x". An href with a
     * scheme or a leading slash is taken as it is.
     */
    public static String resolvePath(String base, String href, boolean decode) {
        String fragment = "";
        int hash = href.indexOf('#');
        if (hash >= 0) {
            fragment = href.substring(hash);
            href = href.substring(0, hash);
        }
        String path;
        if (href.startsWith("/") || href.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*")) {
            path = href;
        } else {
            int slash = base == null ? -1 : base.lastIndexOf('/');
            path = normalize((slash < 0 ? "" : base.substring(0, slash + 1)) + href);
        }
        return decode ? decode(path) : path + fragment;
    }

    /** Drops "." segments and folds ".." into the segment before it. */
    private static String normalize(String path) {
        ArrayList<String> segments = new ArrayList<>();
        String[] parts = path.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
            } else if (!part.equals(".") && (!part.isEmpty() || i == parts.length - 1)) {
                segments.add(part);
            }
        }
        if (parts.length > 0 && (parts[parts.length - 1].equals("..") || parts[parts.length - 1].equals("."))) {
            segments.add("");
        }
        return String.join("/", segments);
    }

    /** Percent-decodes UTF-8 escapes; a malformed escape is kept as it is. */
    private static String decode(String path) {
        if (path.indexOf('%') < 0) {
            return path;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '%' && i + 2 < path.length() && Character.digit(path.charAt(i + 1), 16) >= 0 && Character.digit(path.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(path.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int codePoint = path.codePointAt(i);
                byte[] encoded = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
                i += Character.charCount(codePoint) - 1;
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The href of a link inside the book without its fragment, or null for none or a link out of the book. */
    public static String normalizeHref(String href) {
        if (href == null || href.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*")) {
            return null;
        }
        int hash = href.indexOf('#');
        return hash >= 0 ? href.substring(0, hash) : href;
    }

    /** Orders two index paths element by element; a path before its own extensions. */
    public static int compare(int[] a, int[] b) {
        int count = Math.min(a.length, b.length);
        for (int i = 0; i < count; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return Integer.compare(a.length, b.length);
    }
}
