/*
 * Font callback whose type picks the target. Type 0 is a Chip: when the font arrives, its text is
 * set again and layout and redraw are requested. Any other type is a FontLoadHolder, marked
 * loaded, whose listener, if listenerRef still returns one, is told the font loaded.
 */
package chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import font.FontCallback;

import text.FontLoadHolder;
import text.FontLoadListener;

public final class ChipFontCallback extends FontCallback {
    public final int type;
    public final Object target;

    public ChipFontCallback(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean z) {
        switch (this.type) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipState chipState = chip.l;
                // The text is re-set from the chip state's custom text when useCustomText is true,
                // otherwise from the current text.
                chip.setText(chipState.useCustomText ? chipState.customText : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // When z is true, the holder is left untouched and the listener gets no call.
                if (z) {
                    return;
                }
                FontLoadHolder fontLoadHolder = (FontLoadHolder) this.target;
                fontLoadHolder.loaded = true;
                FontLoadListener fontLoadListener = (FontLoadListener) fontLoadHolder.listenerRef.get();
                if (fontLoadListener != null) {
                    fontLoadListener.onFontLoaded();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        // On failure, a type 0 chip is left as it is. Any other target is still marked loaded and
        // its listener is told, exactly as on success.
        switch (this.type) {
            case 0:
                break;
            default:
                FontLoadHolder fontLoadHolder = (FontLoadHolder) this.target;
                fontLoadHolder.loaded = true;
                FontLoadListener fontLoadListener = (FontLoadListener) fontLoadHolder.listenerRef.get();
                if (fontLoadListener != null) {
                    fontLoadListener.onFontLoaded();
                }
                break;
        }
    }

    private final void ignoreIndex(int i) {
    }
}
