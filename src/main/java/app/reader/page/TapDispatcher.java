/*
 * Receives the TouchHit for a gesture that GestureHandler started and, when the page has a tap
 * listener, passes it on as a TapEvent. Mode 0 forwards only gesture 1 results, as single taps.
 * Any other mode forwards only gesture 2 results, as double taps. Results of the other gesture are
 * dropped.
 */
package app.reader.page;

import com.talbeza.bookreader.BookPageView;

import jp.welvimex.android.mars.core.TouchHit;

@SuppressWarnings("ClassNamingConvention")
public final class TapDispatcher {
  public final GestureHandler owner;
  public final int mode;

  public final void accept(TouchHit result) {
    switch (mode) {
      case 0: {
        GestureHandler holder = owner;
        // The owner's target must be a BookPageView, as in GestureHandler mode 0.
        BookPageView bookPageView = (BookPageView) holder.target;
        if (bookPageView.tapEventListener != null) {
          int event = result.gesture;
          if (event == 1) {
            TapEvent hit = GestureHandler.toHitResult(result);
            bookPageView.tapEventListener.onSingleTap(hit);
          }
        }
        break;
      }
      default: {
        GestureHandler holder = owner;
        BookPageView bookPageView = (BookPageView) holder.target;
        if (bookPageView.tapEventListener != null) {
          int event = result.gesture;
          if (event == 2) {
            TapEvent hit = GestureHandler.toHitResult(result);
            bookPageView.tapEventListener.onDoubleTap(hit);
          }
        }
        break;
      }
    }
  }

  public TapDispatcher(GestureHandler owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }
}
