package app.pager;

/**
 * Two-method contract: check whether a string is accepted, and supply one.
 */
public interface StringSource {
    boolean accepts(String str);

    String get();
}
