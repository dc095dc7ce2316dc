package app.reader.page;

import epub.ContentProvider2;
import epub.PageRef;

/** The page loader that resolves span-format and DOM-position destinations for navigation. */
public final class SecondaryLoader {
    public final PageLoader loader;

    public SecondaryLoader(ContentProvider2 source, PageRef[] pageRefs, MultiCallbackAdapter cache) {
        this.loader = new PageLoader(source, pageRefs, cache);
    }
}
