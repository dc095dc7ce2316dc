/*
 * Forwards NAV and OPF parse-error callbacks to the handlers held on the ViewerCore and records
 * whether any forwarded error was accepted. Each callback returns true only when the matching
 * handler exists and itself returns true. In that case, every callback except
 * onTreatSpanWithAAsLink also sets errorReported. A missing handler, or one that returns false,
 * yields false and leaves the flag as it was.
 */
package jp.welvimex.android.mars.core;

/** ビューに登録されたエラーハンドラへ委譲し、処理されたかを記録する。 */
public final class ErrorHandlerDelegate implements NavErrorHandler, OpfErrorHandler {

    /**
     * Both handler fields are read from here on every call, so handlers set on the core after
     * construction are picked up.
     */
    public final ViewerCore core;

    /** エラーが報告された? */
    public boolean errorReported;

    /** @param core ビュー実体 */
    public ErrorHandlerDelegate(ViewerCore core) {
        this.core = core;
        // The flag starts false, and no method here ever clears it. Once set, it stays set for the
        // life of this object.
        errorReported = false;
    }

    // NAV errors

    @Override
    public boolean onAElementWithoutHrefExists() {
        // The && chain short-circuits. With navErrorHandler null, or the handler returning false,
        // the assignment never runs. Otherwise `errorReported |= true` stores true, and comparing
        // that to false makes the last operand true. For example, handler present and returning
        // true gives errorReported true and a result of true.
        return core.navErrorHandler != null &&
            core.navErrorHandler.onAElementWithoutHrefExists() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onEmptyItemExists() {
        return core.navErrorHandler != null &&
            core.navErrorHandler.onEmptyItemExists() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onNamelessItemExists() {
        return core.navErrorHandler != null &&
            core.navErrorHandler.onNamelessItemExists() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onNoListAfterHeading() {
        return core.navErrorHandler != null &&
            core.navErrorHandler.onNoListAfterHeading() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onSpanElementWithoutSublistExists() {
        return core.navErrorHandler != null &&
            core.navErrorHandler.onSpanElementWithoutSublistExists() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onTocNotFound() {
        return core.navErrorHandler != null && 
            core.navErrorHandler.onTocNotFound() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onUnrecognizedChildElement() {
        return core.navErrorHandler != null && 
            core.navErrorHandler.onUnrecognizedChildElement() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onUnexpectedXhtmlNamespace() {
        return core.navErrorHandler != null && 
            core.navErrorHandler.onUnexpectedXhtmlNamespace() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onTreatSpanWithAAsLink() {
        // これはエラーとして記録しない
        return core.navErrorHandler != null && 
            core.navErrorHandler.onTreatSpanWithAAsLink();
    }

    // OPF errors

    @Override
    public boolean onInvalidMetadataViewportValue() {
        // The OPF callbacks follow the same pattern against opfErrorHandler, so NAV and OPF errors
        // set the same single flag.
        return core.opfErrorHandler != null && 
            core.opfErrorHandler.onInvalidMetadataViewportValue() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onItemMediaTypeNotSpecified() {
        return core.opfErrorHandler != null && 
            core.opfErrorHandler.onItemMediaTypeNotSpecified() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onItemResourceNotFound() {
        return core.opfErrorHandler != null && 
            core.opfErrorHandler.onItemResourceNotFound() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onItemrefToNonExistentItem() {
        return core.opfErrorHandler != null && 
            core.opfErrorHandler.onItemrefToNonExistentItem() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onUniqueIdentifierNotFound() {
        return core.opfErrorHandler != null && 
            core.opfErrorHandler.onUniqueIdentifierNotFound() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onUniqueIdentifierNotSpecified() {
        return core.opfErrorHandler != null && 
            core.opfErrorHandler.onUniqueIdentifierNotSpecified() &&
            (errorReported |= true) != false;
    }

    @Override
    public boolean onUnknownGlobalDirection() {
        return core.opfErrorHandler != null &&
            core.opfErrorHandler.onUnknownGlobalDirection() &&
            (errorReported |= true) != false;
    }
}
