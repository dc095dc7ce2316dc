/*
 * Describes one book to load: a content key, layout flags, metadata strings and two option maps.
 * It is Serializable so ContentPublisher can write it to a file. The static getters take author
 * and title from an option first and fall back to the loaded content's metadata. equals and
 * hashCode cover every field except maxRetries and debug.
 */
package app.reader2;

import app.reader.LayoutDirectionConfig;
import epub.ContentProvider;
import epub.PublicationLoader;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The settings for loading the content.
 */
public final class ContentSettings implements Serializable {

    public final String contentKey;
    public final int flags;
    public final HashMap chapterData = new HashMap<>();
    public final HashMap pageData = new HashMap<>();

    public boolean enabled = true;

    public String author = "";
    public String publisher = "";
    public String title = "";

    public final int maxRetries = 10;
    public boolean debug = false;

    public final int retryCount = 2;
    public final int timeoutMs = 1000;
    public final int delayMs = 5000;

    public ContentSettings(String key, int f) {
        contentKey = key;
        flags = f;
    }

    /**
     * Resolution order is the OPT_AUTHOR option, then the first author of a PublicationLoader,
     * then the alternateLabel of a LayoutDirectionConfig. The result is null when none applies,
     * including when both arguments are null.
     */
    public static String getAuthor(ContentSettings settings, ContentProvider c) {
        String author = settings != null ? settings.getOption("OPT_AUTHOR")
                : null;

        if (author == null && c != null) {
            Object content = c.getContent();

            if (content instanceof PublicationLoader) {
                // If ensureLoaded returns false, the empty array leaves author null.
                String[] authors = ((PublicationLoader) content).ensureLoaded() ? ((PublicationLoader) content).packageDoc.authors
                        : new String[0];

                if (authors.length > 0) {
                    author = authors[0];
                }
            } else if (content instanceof LayoutDirectionConfig) {
                author = ((LayoutDirectionConfig) content).alternateLabel;
            }
        }

        return author;
    }

    /**
     * Same order as getAuthor, using OPT_TITLE, the first title and label.
     */
    public static String getTitle(ContentSettings settings, ContentProvider c) {
        String title = settings != null ? settings.getOption("OPT_TITLE")
                : null;

        if (title == null && c != null) {
            Object content = c.getContent();

            if (content instanceof PublicationLoader) {
                String[] titles = ((PublicationLoader) content).ensureLoaded() ? ((PublicationLoader) content).packageDoc.titles
                        : new String[0];

                if (titles.length > 0) {
                    title = titles[0];
                }
            } else if (content instanceof LayoutDirectionConfig) {
                title = ((LayoutDirectionConfig) content).label;
            }
        }

        return title;
    }

    /**
     * Options live in chapterData. A missing key or a value that is not a String yields null
     * rather than throwing.
     */
    public final String getOption(String key) {
        Serializable value = (Serializable) chapterData.get(key);
        try {
            return (String) value;

        } catch (ClassCastException e) {

        }

        return null;
    }

    public final boolean isFixedLayout() {
        // Bits 8 to 11 of flags hold the layout mode, and 0x200 means fixed. For example, flags
        // 0x1205 masks to 0x200 and is fixed, while 0x305 masks to 0x300 and is not.
        return (flags & 0xF00) == 0x200;
    }

    public final void putOption(String key, String value) {
        chapterData.put(key, value);
    }

    @Override
    public final boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }

        ContentSettings c = (ContentSettings) other;
        // contentKey, author, publisher and title are dereferenced here, so they must not be null
        // on this instance.
        return contentKey.equals(c.contentKey)
                && flags == c.flags
                && enabled == c.enabled
                && author.equals(c.author)
                && publisher.equals(c.publisher)
                && title.equals(c.title)
                && retryCount == c.retryCount
                && timeoutMs == c.timeoutMs
                && delayMs == c.delayMs && chapterData.equals(c.chapterData)
                && pageData.equals(c.pageData);

    }

    @Override
    public final int hashCode() {
        // Mixes the same fields as equals with multipliers of 31 and 961 (31 squared), so settings
        // that are equal also hash equally.
        int hash = (527 + contentKey.hashCode()) * 31;
        hash = (hash + flags) * 961 + (enabled ? 1231 : 1237);
        hash = (((hash * 961 + author.hashCode()) * 31 + publisher.hashCode()) * 31 + title.hashCode()) * 31;
        hash = ((retryCount + hash) * 31 + timeoutMs) * 31 + delayMs;
        hash = (chapterData.hashCode() + hash * 31) * 31;
        return pageData.hashCode() + hash;
    }
}
