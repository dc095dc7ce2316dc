package epub;

import java.util.ArrayList;
import java.util.List;

/** One nav element of a navigation document: its links and its epub:type names. */
public final class Nav {
    public final List items;
    public final List names;

    public Nav(ArrayList items, List names) {
        // Copies, so the handler can reuse its lists for the next nav.
        this.items = PublicationLoader.unmodifiableCopy(items);
        this.names = PublicationLoader.unmodifiableCopy(names);
    }
}
