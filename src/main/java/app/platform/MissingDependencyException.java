/*
 * Unchecked exception carrying a DependencyKey; getMessage prefixes the key's string form with
 * "Missing", giving "Missing null" for a null key.
 */
package app.platform;

import app.common.DependencyKey;

public final class MissingDependencyException extends UnsupportedOperationException {
    public final DependencyKey reason;

    public MissingDependencyException(DependencyKey reason) {
        this.reason = reason;
    }

    @Override
    public final String getMessage() {
        return "Missing ".concat(String.valueOf(this.reason));
    }
}
