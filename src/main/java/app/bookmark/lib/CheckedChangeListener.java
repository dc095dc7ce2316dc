package app.bookmark.lib;

import com.google.android.material.chip.Chip;

/**
 * The part of app.bookmark.CheckedChangeListener that copies Material Chip internals, which nothing in the app
 * creates and whose types no registry serves; kept out of the build.
 */
final class CheckedChangeListener {
    public final void run() {
        switch (kind) {
            default: {
                CompoundButton.OnCheckedChangeListener listener = ((Chip) owner).p;
                // A null delegate means nobody is listening, so the event is dropped.
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                break;
            }
        }
    }
}
