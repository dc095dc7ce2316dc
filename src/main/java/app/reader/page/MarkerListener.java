package app.reader.page;

import java.util.EventListener;

public interface MarkerListener extends EventListener { }
