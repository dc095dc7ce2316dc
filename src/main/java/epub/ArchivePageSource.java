/*
 * Wraps each image path in a Page that remembers its position, and builds the pager's items from
 * those pages. getItems groups the pages by the inherited mode and then keeps only the window from
 * firstIndex up to secondIndex, where -1 means an open end. The given EpubResourceSource serves as
 * the renderer for all the pages.
 */
package epub;

import app.epub.EpubCfiMatcher;
import app.pager.AbstractPdfSource;
import app.pager.PageItemSource;
import app.pager.SizeSpec;
import app.pager.SlotSource;
import app.pager.StringSource;
import app.reader.page.AnnotationList;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an image list, one image path each, in the given order. mode 1 shows single pages,
 * 2 pairs them left to right, 3 right to left; enabled reads the pages right to left.
 */
public final class ArchivePageSource extends PageItemSource {
    public final EpubResourceSource source;
    public final ArrayList pages = new ArrayList();

    public ArchivePageSource(EpubResourceSource source, String[] paths) {
        this.source = source;
        // The defaults are single pages and no reversed reading order.
        this.enabled = false;
        this.mode = 1;
        for (int i = 0; i < paths.length; i++) {
            this.pages.add(new Page(paths[i], i));
        }
    }

    @Override
    public final List getItems() {
        ArrayList result = new ArrayList();
        int index = 0;
        int count = this.pages.size();
        for (int i = 0; i < count; i++) {
            Page page = (Page) this.pages.get(i);
            // In single mode each page becomes one item, numbered 0, 1, 2 and so on.
            if (this.mode == 1) {
                result.add(new SizeSpec(page, 1, index, 1, 1));
                index++;
            } else {
                // Pages are paired by position, so 5 pages give (0,1), (2,3) and (4,null). Mode 3
                // passes the later page first, and addPageItems returns the next item index. The
                // extra i++ skips the partner page.
                Page next = i + 1 < count ? (Page) this.pages.get(i + 1) : null;
                index = this.mode == 3 ? addPageItems(result, next, page, index) : addPageItems(result, page, next, index);
                i++;
            }
        }
        // The window counts items, not pages, and secondIndex is exclusive. The returned subList
        // is a view of result.
        int from = this.firstIndex == -1 ? 0 : this.firstIndex;
        return result.subList(from, this.secondIndex == -1 ? result.size() : this.secondIndex);
    }

    @Override
    public final AbstractPdfSource getRenderer() {
        return this.source;
    }

    @Override
    public final int getPageCount() {
        // This counts images, not items, so in paired mode it can exceed the number of items.
        return this.pages.size();
    }

    /** One image of the list; its key is the path the source opens. */
    public static final class Page implements SlotSource {
        public final String path;
        public final int index;

        Page(String path, int index) {
            this.path = path;
            this.index = index;
        }

        @Override
        public StringSource getDecoder() {
            return new EpubCfiMatcher(this.index);
        }

        @Override
        public String getKey() {
            return this.path;
        }

        @Override
        public String getName() {
            return this.path;
        }

        @Override
        public AnnotationList getSize() {
            return null;
        }
    }
}
