package jp.welvimex.android.mars.core;

/** Holder for the state of a pending multi-part request. */
public final class CallbackHolder {

    /** Pending state values containing callback references, indices, and results arrays. */
    public final PageRef state;

    /**
     * Constructor.
     *
     * @param state Pending state values containing callback references, indices, and results arrays.
     */
    public CallbackHolder(PageRef state) {
        // Fetched by request id from containerPool. MessageHandler throws when no holder exists.
        this.state = state;
    }
}
