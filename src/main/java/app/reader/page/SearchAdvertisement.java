package app.reader.page;

/** An advertisement among search results; getAdvertisementDeployments returns none. */
public final class SearchAdvertisement { }
