/*
 * Matches EPUB CFI strings to one page index. The constructor builds the CFI for its own page, and
 * accepts parses the first step after /6/ in a string and compares the resulting index. Parsed
 * indexes are memoized per string in a static map that every instance shares.
 */
package app.epub;

import app.pager.StringSource;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EpubCfiMatcher implements StringSource {
    public static final Pattern CFI_PATTERN = Pattern.compile("^epubcfi\\(/6/([1-9]\\d*)");
    public static final HashMap PAGE_INDEX_CACHE = new HashMap();
    public final int pageIndex;
    public final String cfi;

    public EpubCfiMatcher(int pageIndex) {
        this.pageIndex = pageIndex;
        // Index 0 gives epubcfi(/6/2) and index 3 gives epubcfi(/6/8).
        this.cfi = "epubcfi(/6/" + ((pageIndex + 1) * 2) + ")";
    }

    @Override
    public final boolean accepts(String str) {
        HashMap map = PAGE_INDEX_CACHE;
        Integer cachedIndex = (Integer) map.get(str);
        if (cachedIndex == null) {
            Matcher matcher = CFI_PATTERN.matcher(str);
            int index = -1;
            if (matcher.find()) {
                try {
                    int step = Integer.parseInt(matcher.group(1));
                    // Only even steps map to pages: epubcfi(/6/8!/4) gives step 8 and index 3,
                    // while odd steps, and digits too long for an int, stay at -1.
                    if (step >= 2 && (step % 2) != 1) {
                        index = (step / 2) - 1;
                    }
                } catch (NumberFormatException e) {
                    // Out-of-range step; treated as no match.
                }
            }
            cachedIndex = Integer.valueOf(index);
            map.put(str, cachedIndex);
        }
        return this.pageIndex == cachedIndex.intValue();
    }

    @Override
    public final String get() {
        return this.cfi;
    }
}
