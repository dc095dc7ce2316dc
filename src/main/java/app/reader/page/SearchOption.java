/*
 * Enum of two search option constants, IGNORE_CASE and WRAP.
 */
package app.reader.page;

public enum SearchOption {
    IGNORE_CASE,
    WRAP
}
