/*
 * Tracks a text selection and its two drag handles on a book page. `show` stores the selection
 * text and bounds. On the first call it also places a popup container near the touch point. Each
 * call copies the start and end rectangles into the page view's scratch rectangles and wires the
 * handle overlay. `handleTouch` then lets the user drag either handle: a press picks the handle
 * and an offset, each move resizes the selection, and release or cancel clears the drag state.
 * Both public entry points must run on the main thread.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.ipc.SelectionHandle;
import app.reader.page.DualLayerView;
import app.reader.page.PageViewHelper;
import app.reader.page.RenderListener;
import app.reader.page.SelectionAnchor;
import app.reader.page.ViewState;
import app.reader2.BaseViewerActivity;
import app.reader2.GestureThrottle;
import com.talbeza.bookreader.BookPageView;

import java.util.ArrayList;

public final class SelectionHandleController {

    /**
     * Throws IllegalStateException when the current looper is not the main looper; both
     * `handleTouch` and `show` call it first.
     */
    public static void checkUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the ui thread.");
        }
    }

    public SelectionBounds selection;
    /** Bounds of slot 1 when the selection was last placed (PageNavigator.syncState). */
    public Rect lastBounds;
    public String text;
    /**
     * Cast to ViewState in `handleTouch`; when null, every touch is ignored and false is returned.
     */
    public Callback dragState;
    public int mode;
    /**
     * Set true on the first `show` and never reset in this class, so the popup is positioned only
     * once.
     */
    public boolean shown;
    public Rect bounds;
    /**
     * Cast to PageViewHelper in `show`; when null, neither the popup nor the handle overlay is
     * updated.
     */
    public ActionHandler pageHolder;

    /**
     * Returns true only while a press lands on a handle or a drag continues, so the caller can
     * consume those events.
     */
    public final boolean handleTouch(MotionEvent ev) {
        checkUiThread();

        if (dragState == null) {
            return false;
        }

        PointF pt = new PointF(ev.getX(), ev.getY());
        int actionMask = ev.getAction();

        ViewState s = (ViewState) dragState;
        PointF po = (PointF) s.payload;
        BookPageView e = (BookPageView) s.extra;
        boolean b = s.enabled;

        // Work continues while either handle flag is set from an earlier press, or on any new
        // press, which re-tests both handles.
        if (b || s.visible || actionMask == MotionEvent.ACTION_DOWN) {
            SelectionAnchor a = e.alertDialogBuilder;
            SelectionAnchor aa = e.secondAlertDialogBuilder;
            // Both anchors exist only after `show` received distinct start and end rectangles.
            if ((a != null) && (aa != null)) {
                RectF rectA = e.tmpRectA;
                RectF rectAA = e.tmpRectB;
                PointF f0 = e.tmpPointA;
                PointF ff0 = e.tmpPointB;

                switch (actionMask) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            rectA.set(a.rect);
                            rectAA.set(aa.rect);
                            // A handle is hit only when it has a drawable and its bounds contain the touch point
                            boolean c = e.startSelectionHandle != null ? ((Drawable) ((SelectionHandle) e.startSelectionHandle).startDrawable == null ? false : ((SelectionHandle) e.startSelectionHandle).computeBounds(a).contains((int) pt.x, (int) pt.y)) : false;
                            s.enabled = c;
                            c = e.endSelectionHandle != null ? ((Drawable) ((SelectionHandle) e.endSelectionHandle).startDrawable == null ? false : ((SelectionHandle) e.endSelectionHandle).computeBounds(aa).contains((int) pt.x, (int) pt.y)) : false;
                            s.visible = c;
                            if (s.enabled || s.visible) {
                                f0.set(rectA.centerX(), rectA.centerY());
                                ff0.set(rectAA.centerX(), rectAA.centerY());
                                if (s.enabled) {
                                    // Stores the gap from the touch to the grabbed handle's
                                    // centre; with a centre at (100,200) and a touch at (90,210),
                                    // the offset is (10,-10).
                                    po.set(f0.x - pt.x, f0.y - pt.y);
                                } else {
                                    po.set(ff0.x - pt.x, ff0.y - pt.y);
                                }
                                return true;
                            }
                            return false;
                        }

                    case MotionEvent.ACTION_MOVE:
                        {
                            // The finger position plus the stored offset gives the new handle
                            // centre; a touch at (120,230) with offset (10,-10) gives (130,220).
                            float f_x = pt.x + po.x;
                            float f_y = pt.y + po.y;
                            // `b` is the start-handle flag read before the switch: the dragged
                            // corner follows the finger while the other corner stays at its last
                            // saved point.
                            if (b) {
                                e.pagedSurfaceView.setSelectionRect(f_x, f_y, ff0.x, ff0.y);
                                f0.set(f_x, f_y);
                            } else {
                                e.pagedSurfaceView.setSelectionRect(f0.x, f0.y, f_x, f_y);
                                ff0.set(f_x, f_y);
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        // Up, cancel and any other action clear both flags and the offset and
                        // return false, so the next gesture must begin with a new press.
                        s.enabled = false;
                        s.visible = false;
                        po.set(0, 0);
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Stores the text and bounds, positions the popup on the first call only, then refreshes the
     * handle overlay from `sel`.
     */
    public final void show(String text, SelectionBounds sel) {
        this.text = text;
        this.selection = sel;

        boolean refresh = false;
        if (!shown) {
            refresh = true;
        }
        if (refresh) {
            checkUiThread();
            ActionHandler h = pageHolder;
            shown = true;
            if (h != null) {
                PageViewHelper p = (PageViewHelper) h;
                RenderListener l = p.view.selectionListener;
                if (l != null) {
                    BaseViewerActivity a = ((GestureThrottle) l).viewer;
                    int size = a.contentContainer.getChildCount();
                    if (size >= 1) {

                        View v = a.contentContainer;
                        Point pt = a.touchPoint;
                        int appBarHeight = a.pageSpacing;

                        int w = v.getWidth();
                        int h2 = v.getHeight();
                        // Centre horizontally on the touch point, kept inside the page view
                        int x = pt.x - w / 2;
                        // Example: a touch x of 50 with width 200 gives x = -50, which is clamped
                        // to 0; the right edge is clamped against the page view width.
                        if (x < 0) {
                            x = 0;
                        } else {
                            int maxX = a.pageView.getWidth();
                            if (x + w > maxX) {
                                x = maxX - w;
                            }
                        }
                        // Above the touch point, or below it when there is no room
                        int y = pt.y - appBarHeight - h2;
                        // Example: a touch y of 80, spacing 20 and height 100 give y = -40, so the
                        // popup moves to 100, below the touch point.
                        if (y < 0) {
                            y = pt.y + appBarHeight;
                        }
                        v.setTranslationX(x);
                        v.setTranslationY(y);
                        a.contentContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        checkUiThread();

        ActionHandler handle = pageHolder;
        if (handle != null) {
            PageViewHelper a = (PageViewHelper) handle;
            BookPageView e = a.view;
            boolean f = sel.reversed;
            RectF rect = sel.endRect, rect2 = sel.startRect;

            // reversed decides which rect becomes tmpRectA and which becomes tmpRectB.
            if (f) {
                e.tmpRectA.set(rect2);
                e.tmpRectB.set(rect);
            } else {
                e.tmpRectA.set(rect);
                e.tmpRectB.set(rect2);
            }

            // The highlighted regions are handed to the page view as they stand.
            e.selectionRects = sel.regions;

            // When the start and end rectangles are equal, both overlay layers are cleared, so no
            // handle is drawn or hit-tested in `handleTouch`.
            if (!rect2.equals(rect)) {
                e.alertDialogBuilder = new SelectionAnchor(e.tmpRectA);
                e.secondAlertDialogBuilder = new SelectionAnchor(e.tmpRectB);

                DualLayerView j0 = e.selectionOverlay;
                j0.underlayLayer = e.startSelectionHandle;
                j0.underlayHandle = e.alertDialogBuilder;
                j0.overlayLayer = e.endSelectionHandle;
                j0.overlayHandle = e.secondAlertDialogBuilder;
                // Redraws the overlay so the newly assigned handles and anchors appear at once.
                j0.invalidate();
            } else {
                DualLayerView j0 = e.selectionOverlay;
                j0.overlayLayer = null;
                j0.underlayLayer = null;
                j0.invalidate();
            }

        }
    }

}
