package app.reader;

import app.pager.SlotSource;
import app.pager.StringSource;
import app.reader.page.AnnotationList;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;

/**
 * One page of an online book. It registers itself in its page list by path, with the page's key
 * (the HMAC of the path under the book's page salt) and that key in hex as the tile salt that
 * PageRenderer unscrambles the page with.
 */
public final class PageTile implements SlotSource {
    public final PageList owner;
    public final int index;
    public final String path;
    public final StringSource source;
    public final AnnotationList links;
    public final char arrangement;

    public PageTile(PageList owner, int index, String path, StringSource source, AnnotationList links, char arrangement) {
        this.owner = owner;
        this.index = index;
        this.path = path;
        this.source = source;
        this.links = links;
        this.arrangement = arrangement;
        owner.pageItems.put(path, this);
        if (owner.salt != null) {
            Mac mac = (Mac) owner.salt.target;
            byte[] key = mac.doFinal(path.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : key) {
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            owner.tileMap.put(path, key);
            owner.tileCache.put(path, hex.toString());
        }
    }

    @Override
    public StringSource getDecoder() {
        return this.source;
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
        return this.links;
    }
}
