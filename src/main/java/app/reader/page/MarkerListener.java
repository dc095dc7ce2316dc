package app.reader.page;

import java.util.EventListener;

/** Receives the taps on the page (BookPageView.setTapEventListener). */
public interface MarkerListener extends EventListener {
    void onSingleTap(TapEvent event);

    void onDoubleTap(TapEvent event);
}
