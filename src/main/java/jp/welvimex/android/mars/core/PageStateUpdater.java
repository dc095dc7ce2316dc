/*
 * Reacts to each engine state change by comparing the core's flag, page count and display mode
 * with the values saved on the previous call, and notifies the UI parts tied to those transitions.
 * applyStateChange handles pages being cleared or added, the moves out of modes 2 and 5, and the
 * dim view. It also pushes the page range to the zoom controller and selection and reports page
 * changes, then saves the new values. updatePageList replaces the selection entries and may
 * highlight an overflowing page. It then queues one text request per valid range into the core's
 * command buffer, and AccessibilityTextCallback collects the answers.
 */
package jp.welvimex.android.mars.core;

import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.talbeza.bookreader.BookPageView;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import app.reader.page.AccessibilityFocusView;
import app.reader.page.BookPageViewExtAdapter;
import app.reader.page.HitTestDelegate;
import app.reader.page.PageChangeEvent;
import app.reader.page.PageChangeTracker;
import app.reader.page.PageOverlayView;
import app.reader.page.PageViewHelper;
import app.reader.page.ReaderListener;
import app.reader.page.ZoomListener;
import app.reader.page.ViewerRef;
import app.reader2.DocumentReadyListener;
import ui.input.PanelCallbackWrapper;

public final class PageStateUpdater extends FrameListener {
   public final PagedSurfaceView viewer;
   /**
    * Values saved at the end of applyStateChange; mode starts at 1 and the page count at 0, the
    * same values resetState restores.
    */
   public boolean lastFlag;
   public int lastPageCount;
   public int lastMode;

   public PageStateUpdater(PagedSurfaceView viewer) {
      this.viewer = viewer;
      this.lastFlag = false;
      this.lastPageCount = 0;
      this.lastMode = 1;
   }

   @Override
   public final void applyStateChange() {
      boolean previousFlag = this.lastFlag;
      PagedSurfaceView viewer = this.viewer;
      ViewerCore core = viewer.core;
      core.checkNotDestroyed();
      boolean flag = core.flagBit0;
      int previousPageCount = this.lastPageCount;
      int pageCount = viewer.getPageCount();
      int previousMode = this.lastMode;
      core.checkNotDestroyed();
      int mode = core.displayMode;
      // pagesCleared means leaving mode 1 or the count dropping to zero (e.g. mode 1 to 3, or 4
      // pages to 0); pagesAdded means the count rising from zero (0 to 4, but not 2 to 4).
      boolean pagesCleared = (mode != 1 && previousMode == 1) || (pageCount == 0 && previousPageCount > 0);
      boolean pagesAdded = pageCount > 0 && previousPageCount == 0;
      boolean leftModeFive = mode != 5 && previousMode == 5;

      // Spread is switched off only on the move out of mode 2, not on every call made in another
      // mode.
      if (mode != 2 && previousMode == 2) {
         viewer.spreadEnabled = false;
      }

      // The branches are exclusive: if the mode leaves 1 while pages also appear, only the cleared
      // path runs.
      if (pagesCleared) {
         viewer.selectionState.mode = 1;
         PagedSurfaceView.checkUiThread();
         PageRenderListener renderListener = viewer.analysisListener;
         if (renderListener != null) {
            PanelCallbackWrapper.notifyOnce(((BookPageViewExtAdapter) renderListener).view.panelCallback);
         }
      } else if (pagesAdded) {
         PagedSurfaceView.checkUiThread();
         PageRenderListener renderListener = viewer.analysisListener;
         if (renderListener != null) {
            PanelCallbackWrapper.flushPendingRunnables(((BookPageViewExtAdapter) renderListener).view.panelCallback, true);
         }
      }

      // Leaving mode 5 queues a one-byte command; the position taken before writing is passed to
      // growCommandBuffer on overflow, and the loop retries the write.
      if (leftModeFive) {
         core.checkNotDestroyed();
         int bufferPosition = core.commandBuffer.position();

         while (true) {
            try {
               core.commandBuffer.put((byte) 62);
            } catch (BufferOverflowException e) {
               core.growCommandBuffer(bufferPosition);
               continue;
            }

            // Flushed only after the write succeeded.
            core.flushCommandBuffer();
            break;
         }
      }

      // The dim view is revisited when the flag flips, or when the mode changes to or from 3 or
      // out of 1; e.g. 4 to 5 with the flag unchanged leaves it alone.
      if (previousFlag != flag || ((previousMode == 3 || mode == 3 || previousMode == 1) && previousMode != mode)) {
         // Hidden when the flag is set outside mode 3; shown in every other case, including the
         // flag set in mode 3.
         if (flag && mode != 3) {
            PagedSurfaceView.checkUiThread();
            OverlayListener overlayListener = viewer.drawListener;
            if (overlayListener != null) {
               ZoomListener zoomListener = ((HitTestDelegate) overlayListener).view.drawListener;
               if (zoomListener != null) {
                  ((app.reader2.ViewerHolder) zoomListener).viewer.dimView.setVisibility(View.GONE);
               }
            }
         } else {
            PagedSurfaceView.checkUiThread();
            OverlayListener overlayListener = viewer.drawListener;
            if (overlayListener != null) {
               ZoomListener zoomListener = ((HitTestDelegate) overlayListener).view.drawListener;
               if (zoomListener != null) {
                  ((app.reader2.ViewerHolder) zoomListener).viewer.dimView.setVisibility(View.VISIBLE);
               }
            }
         }
      }

      // The page values below come from the zoom controller's view and its core, not from
      // this.viewer's core.
      ZoomController zoomController = viewer.zoomController;
      PagedSurfaceView zoomView = zoomController.view;
      int focusedPage = zoomView.getFocusedPage();
      ViewerCore zoomCore = zoomView.core;
      zoomCore.checkNotDestroyed();
      int firstPage = zoomCore.firstPage;
      zoomCore.checkNotDestroyed();
      int secondPage = zoomCore.secondPage;
      zoomCore.checkNotDestroyed();
      int leftPage = zoomCore.leftPage;
      zoomCore.checkNotDestroyed();
      int rightPage = zoomCore.rightPage;
      zoomCore.checkNotDestroyed();
      int focusPage = zoomCore.focusPage;
      zoomCore.checkNotDestroyed();
      int lastPage = zoomCore.lastPage;
      int previousLeftPage = zoomController.leftPage;
      // Nothing in this block runs unless one of the four tracked pages differs from what the zoom
      // controller stored last.
      rangeCheck: {
         if (leftPage != previousLeftPage || rightPage != zoomController.rightPage
               || focusPage != zoomController.focusPage || lastPage != zoomController.lastPage) {
            // A value of -3 in either spread slot sets pageMissing, which forces the range to be
            // applied below.
            boolean pageMissing = firstPage == -3 || secondPage == -3;
            zoomCore.checkNotDestroyed();
            zoomCore.checkNotDestroyed();
            int currentPage = zoomCore.currentPage;
            // Any negative current page is normalized to -1.
            if (currentPage < 0) {
               currentPage = -1;
            }

            applyRange: {
               currentPageCheck: {
                  // When the current page is one of the two spread pages, the range is applied
                  // only in modes 5 and 6 with no missing page and changed spread pages; e.g. mode
                  // 5 with currentPage = firstPage = 10 and a stored firstPage of 8 applies it.
                  if (currentPage >= 0) {
                     zoomCore.checkNotDestroyed();
                     if (currentPage != zoomCore.firstPage) {
                        zoomCore.checkNotDestroyed();
                        if (currentPage != zoomCore.secondPage) {
                           break currentPageCheck;
                        }
                     }

                     if (!pageMissing && (mode == 5 || mode == 6)
                           && (firstPage != zoomController.firstPage || secondPage != zoomController.secondPage)) {
                        break applyRange;
                     }

                     break rangeCheck;
                  }
               }

               // Otherwise, when there is no current page or it lies outside the spread, the range
               // is applied only for mode 4 to 5, mode 3 to 6, or a missing page; e.g. mode 5
               // after 4 applies, mode 5 after 5 does not.
               if ((mode != 5 || previousMode != 4) && (mode != 6 || previousMode != 3) && !pageMissing) {
                  break rangeCheck;
               }
            }

            // The controller and the selection get the same four pages, and selection.apply() runs
            // after all four are set.
            zoomController.leftPage = leftPage;
            zoomController.rightPage = rightPage;
            zoomController.focusPage = focusPage;
            zoomController.lastPage = lastPage;
            SelectionSet selection = zoomView.gestureState;
            selection.firstB = leftPage;
            selection.firstC = rightPage;
            selection.secondB = focusPage;
            selection.secondC = lastPage;
            selection.apply();
            PagedSurfaceView.checkUiThread();
            PageViewTrackingListener trackingListener = zoomView.pageChangedListener;
            if (trackingListener != null) {
               zoomView.getReadingFirstPage();
               zoomView.getReadingSecondPage();
               zoomCore.checkNotDestroyed();
               boolean flagBit7Clear = !zoomCore.flagBit7;
               zoomCore.checkNotDestroyed();
               boolean flagBit6Clear = !zoomCore.flagBit6;

               PageChangeTracker tracker = (PageChangeTracker) trackingListener;
               long currentTimeMillis = System.currentTimeMillis();
               BookPageView bookPageView = tracker.view;
               ReaderListener readerListener = bookPageView.pageChangeListener;
               if (readerListener != null) {
                  // Pages are reported one-based with -1 kept for unknown: a stored 4 becomes 5,
                  // and -1 stays -1.
                  int previousPage = tracker.lastPage;
                  if (previousPage != -1) {
                     previousPage++;
                  } else {
                     previousPage = -1;
                  }

                  int newPage = focusedPage != -1 ? focusedPage + 1 : -1;
                  long lastTimeMillis = tracker.lastTimeMillis;
                  // Milliseconds since the previous report, narrowed to int, or -1 when
                  // lastTimeMillis is -1.
                  int elapsed = lastTimeMillis != -1L ? (int) (currentTimeMillis - lastTimeMillis) : -1;
                  PageChangeEvent event = new PageChangeEvent(previousPage, newPage, elapsed, flagBit7Clear, flagBit6Clear);
                  ((DocumentReadyListener) readerListener).onDocumentLoaded(event);
               }

               // The last page and time are updated even without a reader listener, so the next
               // interval is measured from this change.
               tracker.lastPage = focusedPage;
               tracker.lastTimeMillis = currentTimeMillis;
               AccessibilityFocusView focusView = bookPageView.loadingOverlay;
               // On API 30 and later, with accessibility enabled, this sends event type 2048
               // (TYPE_WINDOW_CONTENT_CHANGED) with change type 64
               // (CONTENT_CHANGE_TYPE_STATE_DESCRIPTION); below API 30 no event is sent.
               if (Build.VERSION.SDK_INT >= 30) {
                  if (focusView.accessibilityManager.isEnabled()) {
                     AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();
                     accessibilityEvent.setEventType(2048);
                     accessibilityEvent.setContentChangeTypes(64);
                     focusView.sendAccessibilityEventUnchecked(accessibilityEvent);
                  }
               } else {
                  focusView.getClass();
               }
            }
         }
      }

      // Runs on every call, whether or not the range block above ran.
      zoomCore.checkNotDestroyed();
      zoomCore.checkNotDestroyed();
      int currentPage = zoomCore.currentPage;
      if (currentPage < 0) {
         currentPage = -1;
      }

      focusCheck: {
         if (currentPage >= 0) {
            zoomCore.checkNotDestroyed();
            if (currentPage != zoomCore.firstPage) {
               zoomCore.checkNotDestroyed();
               if (currentPage != zoomCore.secondPage) {
                  break focusCheck;
               }
            }

            // Only in modes 5 and 6, with both spread pages present and the current page among
            // them; the pending target is cleared before its callback runs, so a re-entrant call
            // finds nothing pending.
            if (firstPage != -3 && secondPage != -3 && (mode == 5 || mode == 6)) {
               zoomController.firstPage = firstPage;
               zoomController.secondPage = secondPage;
               ViewerRef request = zoomController.pendingTarget;
               if (request != null) {
                  zoomController.pendingTarget = null;
                  request.target.accept(Boolean.TRUE);
               }
            }
         }
      }

      // Saved only after every comparison above, since those read the previous values.
      this.lastFlag = flag;
      this.lastPageCount = pageCount;
      this.lastMode = mode;
      // Places the slots that are still empty, or all of them after a resize.
      viewer.pageNavigator.refreshLayout();
   }

   @Override
   public final void onAttached() {
   }

   @Override
   public final void onDetached() {
   }

   @Override
   public final void onReset() {
   }

   @Override
   public final void refreshLayout() {
      this.viewer.layoutManager.updateRegions();
   }

   @Override
   public final void resetState() {
      // Only the count and the mode are reset; lastFlag keeps its value, so a flag change is still
      // detected on the next applyStateChange.
      this.lastPageCount = 0;
      this.lastMode = 1;
      PagedSurfaceView.checkUiThread();
      PageRenderListener renderListener = this.viewer.analysisListener;
      if (renderListener != null) {
         BookPageView bookPageView = ((BookPageViewExtAdapter) renderListener).view;
         bookPageView.resetPageState();
         PanelCallbackWrapper.flushPendingRunnables(bookPageView.panelCallback, false);
      }
   }

   @Override
   public final void updateLayoutMode() {
      PagedSurfaceView viewer = this.viewer;
      // Default curl mode is 1 for right-to-left content and 2 otherwise.
      viewer.curlController.defaultMode = viewer.core.isRightToLeft() ? 1 : 2;
   }

   @Override
   public final void updatePageList(int index, ArrayList list) {
      // list.get throws if index is outside the list; this entry becomes the selected one.
      PositionInfo target = (PositionInfo) list.get(index);
      PagedSurfaceView viewer = this.viewer;
      PageNavigator layout = viewer.pageNavigator;
      SelectionSet selection = viewer.gestureState;
      int alignment = viewer.core.getSpreadAlignment(1);
      // The highlight step runs only with an access-scroll listener, and a null label throws
      // RuntimeException.
      if (viewer.accessScrollListener != null) {
         String label = target.label;
         if (label == null) {
            throw new RuntimeException();
         }

         ArrayList currentItems = selection.entries;
         String currentLabel;
         // An empty entry list gives no current label, so any new label counts as a change.
         if (currentItems.isEmpty()) {
            currentLabel = null;
         } else {
            currentLabel = ((PositionInfo) currentItems.get(selection.index)).label;
            if (currentLabel == null) {
               throw new RuntimeException();
            }
         }

         // Alignment 1 never highlights; 2 checks width, 3 height, 4 either. E.g. alignment 3,
         // where the fitted height at scale 1.0 exceeds viewHeight, highlights the page.
         if (!label.equals(currentLabel) && alignment != 1) {
            boolean widthOverflows;
            if (layout.computeFitWidth(layout.getFitMode(), layout.computeScaledSize(1.0F)) > layout.viewWidth) {
               widthOverflows = true;
            } else {
               widthOverflows = false;
            }

            boolean heightOverflows;
            if (layout.computeFitHeight(layout.getFitMode(), layout.computeScaledSize(1.0F)) > layout.viewHeight) {
               heightOverflows = true;
            } else {
               heightOverflows = false;
            }

            if (alignment == 2 && widthOverflows || alignment == 3 && heightOverflows
                  || alignment == 4 && (widthOverflows || heightOverflows)) {
               HighlightListener highlightListener = viewer.accessScrollListener;
               String drawableLabel = target.label;
               if (drawableLabel == null) {
                  throw new RuntimeException();
               }

               PageOverlayView overlay = ((PageViewHelper) highlightListener).view.pageOverlay;
               overlay.shown = false;
               // drawingEnabled takes the result of adding the label to dirtyDrawables.
               overlay.drawingEnabled = overlay.dirtyDrawables.add(drawableLabel);
               // showFirst carries the width overflow and showSecond the height overflow.
               overlay.showSecond = heightOverflows;
               overlay.showFirst = widthOverflows;
               overlay.layoutDrawables();
               overlay.invalidate();
            }
         }
      }

      // The entries are replaced only after the label comparison above, which needs the old ones.
      selection.index = index;
      ArrayList items = selection.entries;
      items.clear();
      items.addAll(list);
      selection.apply();
      ViewItemRegistry registry = viewer.requestQueue;
      PagedSurfaceView host = (PagedSurfaceView) registry.owner;
      SelectionSet hostSelection = host.gestureState;
      // Text requests are issued only when the host selection matches its pair; otherwise the
      // registry's description is left as it is.
      if (hostSelection.matchesPair()) {
         hostSelection.getClass();
         ArrayList<Pair<Integer, Integer>> ranges = new ArrayList<>();
         ArrayList hostItems = hostSelection.entries;
         int size = hostItems.size();

         for (int i = 0; i < size; i++) {
            PositionInfo info = (PositionInfo) hostItems.get(i);
            // Only valid entries add a (startPage, pageCount) pair; with none, the description is
            // cleared before an id is used.
            if (info.valid) {
               ranges.add(new Pair<>(Integer.valueOf(info.startPage), Integer.valueOf(info.pageCount)));
            }
         }

         if (ranges.isEmpty()) {
            registry.setDescription("");
            return;
         }

         // Pre-increment makes this the newest id, so any callback holding an older id discards
         // its result.
         int requestId = ++registry.nextId;
         AccessibilityTextCallback textCallback = new AccessibilityTextCallback(registry, requestId, ranges);
         if (ranges.isEmpty()) {
            textCallback.accept(new String[0]);
            return;
         }

         String[] texts = new String[ranges.size()];
         // texts, the one-element counter, ranges and the callback are shared by every PageRef
         // made in this loop, and each PageRef gets its own index i.
         int[] counter = new int[1];
         int count = ranges.size();
         for (int i = 0; i < count; i++) {
            Pair<Integer, Integer> pair = ranges.get(i);
            int startPage = pair.first;
            int pageCount = pair.second;
            PageRef pageRef = new PageRef(texts, i, counter, ranges, textCallback);
            ViewerCore core = host.core;
            // The holder is registered in the core's pool first, and its id is written into the
            // command.
            int callbackId = core.containerPool.add(new CallbackHolder(pageRef));
            // Each command is one byte plus three ints, 13 bytes; on overflow the buffer grows
            // from the saved position and all four fields are written again before the single
            // flush.
            int bufferPosition = core.commandBuffer.position();

            while (true) {
               try {
                  core.commandBuffer.put((byte) 64);
                  core.commandBuffer.putInt(callbackId);
                  core.commandBuffer.putInt(startPage);
                  core.commandBuffer.putInt(pageCount);
               } catch (BufferOverflowException e) {
                  core.growCommandBuffer(bufferPosition);
                  continue;
               }

               core.flushCommandBuffer();
               break;
            }
         }
      }
   }
}
