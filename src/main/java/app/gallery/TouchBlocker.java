package app.gallery;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener สำหรับบล็อก Touch event
 * return true เพื่อ consume event
 */
public final class TouchBlocker implements View.OnTouchListener {

    /**
     * Returning true consumes every event, so this view's own touch handling never runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // return true = block touch ทั้งหมด
        return true;
    }
}
