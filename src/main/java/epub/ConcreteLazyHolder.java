/*
 * Turns the package-private create hook of the lazy holder into a public abstract method.
 */
package epub;

import app.pager.PageItemSource;
import app.error.ResourceException;

public abstract class ConcreteLazyHolder extends LazyHolder {
    @Override
    public abstract PageItemSource create() throws ResourceException;
}
