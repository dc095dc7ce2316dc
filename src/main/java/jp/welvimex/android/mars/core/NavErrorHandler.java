/*
 * Native code calls one method per problem found in a navigation document; each returns a boolean
 * answer for that case.
 */
package jp.welvimex.android.mars.core;

@AccessedByNative
public interface NavErrorHandler {
    boolean onAElementWithoutHrefExists();

    boolean onEmptyItemExists();

    boolean onNamelessItemExists();

    boolean onNoListAfterHeading();

    boolean onSpanElementWithoutSublistExists();

    boolean onTocNotFound();

    boolean onTreatSpanWithAAsLink();

    boolean onUnexpectedXhtmlNamespace();

    boolean onUnrecognizedChildElement();
}
