package app.reader2;

import epub.ContentProvider;

/**
 * An interface that defines call-backs for content processing
 */
public interface ContentListener {

    /**
     * Called when content is loaded.
     *
     * @param params  the parameters used in content loading
     * @param content the content itself
     */
    void onContentLoaded(ContentSettings params, ContentProvider content);

    /**
     * FragmentCallbacks calls this directly after onContentLoaded.
     */
    void onContentCleared();
}
