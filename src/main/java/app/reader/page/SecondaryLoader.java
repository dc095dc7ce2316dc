package app.reader.page;

import epub.EpubFileProvider;
import epub.PageRef;

/** The page loader that resolves span-format and DOM-position destinations for navigation. */
public final class SecondaryLoader {
    public final PageLoader loader;

    public SecondaryLoader(EpubFileProvider source, PageRef[] pageRefs, MultiCallbackAdapter cache) {
        this.loader = new PageLoader(source, pageRefs, cache);
    }
}
