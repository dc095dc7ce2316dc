package app.reader.page;

/** Provider of video posters; the viewer never asks one. */
public interface VideoPosterProvider { }
