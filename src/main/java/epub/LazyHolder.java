/*
 * Caches create's page source on the first getValue call. A null result or a thrown
 * ResourceException leaves the cache empty, so later calls retry.
 */
package epub;

import app.pager.PageItemSource;
import app.error.ResourceException;

public abstract class LazyHolder implements ContentProvider {
    public PageItemSource cachedValue;

    abstract PageItemSource create() throws ResourceException;

    public final PageItemSource getValue() throws ResourceException {
        if (this.cachedValue == null) {
            this.cachedValue = create();
        }
        return this.cachedValue;
    }
}
