package app.reader.page;

/** Provider of advertisement views; the viewer never asks one. */
public interface AdvertisementViewProvider { }
