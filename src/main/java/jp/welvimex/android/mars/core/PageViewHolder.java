package jp.welvimex.android.mars.core;

/** Holder for the object of a pending text request. */
public final class PageViewHolder {

    /** Object whose field holds the request's result receiver. */
    public final com.google.gson.internal.e_2 page;

    /**
     * Constructor.
     *
     * @param page Object whose field holds the request's result receiver.
     */
    public PageViewHolder(com.google.gson.internal.e_2 page) {
        // Fetched by request id from arrayPool. MessageHandler throws when an id has no holder.
        this.page = page;
    }

}
