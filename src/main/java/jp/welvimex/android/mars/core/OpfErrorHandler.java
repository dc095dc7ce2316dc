/*
 * Native code calls one method per problem found in a package document; each returns a boolean
 * answer.
 */
package jp.welvimex.android.mars.core;

@AccessedByNative
public interface OpfErrorHandler {
    boolean onInvalidMetadataViewportValue();

    boolean onItemMediaTypeNotSpecified();

    boolean onItemResourceNotFound();

    boolean onItemrefToNonExistentItem();

    boolean onUniqueIdentifierNotFound();

    boolean onUniqueIdentifierNotSpecified();

    boolean onUnknownGlobalDirection();
}
