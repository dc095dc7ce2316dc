package jp.welvimex.android.mars.core;

/** Holder for the object of a pending text request. */
public final class PageViewHolder {

    /** The receiver of the request's result. */
    public final ResultCallback page;

    /**
     * Constructor.
     *
     * @param page The receiver of the request's result.
     */
    public PageViewHolder(ResultCallback page) {
        // Fetched by request id from arrayPool. MessageHandler throws when an id has no holder.
        this.page = page;
    }

}
