/*
 * Answers every fault callback from both reflow-engine error interfaces with true. It holds no
 * state, so one instance can be handed to both the package and the navigation parser. No fault is
 * told apart from any other.
 */
package app.reader.page;

import jp.welvimex.android.mars.core.NavErrorHandler;
import jp.welvimex.android.mars.core.OpfErrorHandler;

/** Tells the reflow engine to go on past every package and navigation document fault. */
public final class LenientErrorHandler implements OpfErrorHandler, NavErrorHandler {
    /**
     * Each method returns a constant. To make the engine stop on one kind of fault, change only
     * that method's return value.
     */
    @Override
    public boolean onInvalidMetadataViewportValue() {
        return true;
    }

    @Override
    public boolean onItemMediaTypeNotSpecified() {
        return true;
    }

    @Override
    public boolean onItemResourceNotFound() {
        return true;
    }

    @Override
    public boolean onItemrefToNonExistentItem() {
        return true;
    }

    @Override
    public boolean onUniqueIdentifierNotFound() {
        return true;
    }

    @Override
    public boolean onUniqueIdentifierNotSpecified() {
        return true;
    }

    @Override
    public boolean onUnknownGlobalDirection() {
        return true;
    }

    @Override
    public boolean onAElementWithoutHrefExists() {
        return true;
    }

    @Override
    public boolean onEmptyItemExists() {
        return true;
    }

    @Override
    public boolean onNamelessItemExists() {
        return true;
    }

    @Override
    public boolean onNoListAfterHeading() {
        return true;
    }

    @Override
    public boolean onSpanElementWithoutSublistExists() {
        return true;
    }

    @Override
    public boolean onTocNotFound() {
        return true;
    }

    @Override
    public boolean onTreatSpanWithAAsLink() {
        return true;
    }

    @Override
    public boolean onUnexpectedXhtmlNamespace() {
        return true;
    }

    @Override
    public boolean onUnrecognizedChildElement() {
        return true;
    }
}
