/*
 * Single-method callback taking one untyped result, whose type each caller decides.
 */
package app.reader.page;

public interface ResultCallback {
    void accept(Object result);
}
