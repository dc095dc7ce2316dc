/*
 * Supplies a shared EMPTY instance, built by the constructor whose int argument is ignored.
 */
package app.work;

import java.util.Collections;
import java.util.List;

public final class EmptyHolder {
    public static final EmptyHolder EMPTY = new EmptyHolder(0);

    public EmptyHolder() {
        List list = Collections.EMPTY_LIST;
    }

    public EmptyHolder(int i) {}
}
