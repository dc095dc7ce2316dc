/*
 * Lays out and draws two page slots in one view, each slot with its own ReaderSession. setFitMode
 * and setZoom compute each slot's scale, fitPages places the slots inside the view, and
 * layoutPages turns that placement into each session's offset. updatePageLayout snapshots those
 * offsets and scales; getVisibleRect and draw use the snapshot, while hit tests use the live
 * offsets. In two-page layouts slot position 2 goes on the left and 3 on the right, while 1 is
 * centered.
 */
package app.pager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.gallery.AppHelper;
import app.ipc.SelectionHandle;
import app.reader.page.MultiCallbackAdapter;
import tiles.ReaderSession;
import tiles.TileScheduler;
import tiles.Size;

import java.util.concurrent.Executor;

public final class PageLayout {

  public final SlotController[] items;
  public float pageGap;
  public float offsetX;
  public float offsetY;
  public float pageCount;
  public float paddingLeft;
  public float paddingTop;
  public float paddingRight;
  public float paddingBottom;
  public float viewWidth;
  public float viewHeight;
  public float contentWidth;
  public float contentHeight;
  public float scrollX;
  public float scrollY;
  public FitMode fitMode;
  public boolean fitted;
  public boolean zoomChanged;
  public boolean hasLayout;
  public boolean ready;
  public boolean locked;

  public PageLayout(
      Executor preferences,
      AppHelper appHelper,
      MultiCallbackAdapter callbackAdapter,
      int pageWidth,
      int pageHeight) {
    this.fitMode = FitMode.FIT_CENTER;
    // The slot pair is fixed; isFitHeightSingle reads slots 0 and 1 by index.
    this.items = new SlotController[2];
    for (int i = 0; i < 2; i++) {
      items[i] =
          new SlotController(
              new ReaderSession(preferences, appHelper, callbackAdapter), pageWidth, pageHeight);
    }
  }

  public final void fitPages() {
    if (viewWidth <= 0f || viewHeight <= 0f) {
      return;
    }
    SlotController[] slots = items;
    float w1 = 0f, w2 = 0f, maxHeight = 0f;
    // The first pass collects the left (position 2) width, the right (position 3) width and the
    // tallest height. A loaded slot with no size aborts the whole fit, so no slot is placed
    // against partial widths.
    for (SlotController item : slots) {
      float width = item.getScaledWidth(false);
      float height = item.getScaledHeight(false);
      if (width == 0f || height == 0f) {
        if (item.isLoaded()) return;
      } else {
        if (item.position == 2) w2 = width;
        else if (item.position == 3) w1 = width;
        if (maxHeight < height) maxHeight = height;
      }
    }
    for (SlotController slot : slots) {
      float width = slot.getScaledWidth(false);
      float height = slot.getScaledHeight(false);
      if (width != 0f && height != 0f) {
        // The view is measured in zoomed units so offsets stay proportional when baseScale
        // changes.
        float viewW = viewWidth * slot.baseScale;
        float viewH = viewHeight * slot.baseScale;
        // Centers within the taller of the view and the tallest page, so a short page sits midway
        // beside a tall one.
        float centerY = (Math.max(viewH, maxHeight) - height) / 2f;
        float posX;
        // Example with view width 1000 and both pages 300 wide: the spare 400 is split, so the
        // left page starts at 200 and the right at 300 + 200 = 500.
        if (fitMode == FitMode.FIT_HEIGHT) {
          boolean single = isFitHeightSingle();
          posX = slot.position == 3 ? (single ? width : w2) : 0f;
          if (slot.position == 1) posX = (viewW - width) / 2f;
          else if (!single && viewW > w1 + w2) posX += (viewW - (w1 + w2)) / 2f;
        } else if (fitMode == FitMode.FIT_CENTER) {
          // Example with view width 1000 and two pages 400 wide: the left page starts at 500 - 400
          // = 100 and the right at 500, so they meet on the center line; a page wider than half
          // the view pushes the other outward.
          if (slot.position == 2) posX = Math.max(viewW / 2f, Math.max(width, w1)) - width;
          else if (slot.position == 3) posX = Math.max(Math.max(w2, width), viewW / 2f);
          else posX = (viewW - width) / 2f;
        } else {
          posX = 0f;
        }
        // Negative offsets are clamped to 0, so a page wider or taller than the view starts at its
        // edge.
        slot.offsetX = posX < 0f ? 0f : posX;
        slot.offsetY = centerY < 0f ? 0f : centerY;
      }
    }
  }

  public final void layoutPages() {
    // Must run after fitPages, since it reads each slot's offsetX and offsetY.
    for (SlotController item : items) {
      // The session offset is the pan offset plus the sheet position scaled by the base zoom, the
      // padding and the slot's own fit offset.
      float offsetX = this.offsetX
          + getScale(false) * pageGap
          + paddingLeft
          + paddingRight
          + item.offsetX;
      float offsetY = this.offsetY
          + getScale(false) * pageCount
          + paddingTop
          + paddingBottom
          + item.offsetY;
      item.host.offset.set(offsetX, offsetY);
    }
  }

  public final void reset() {
    SlotController[] items = this.items;
    // Offsets, left and top padding, the fit mode and the view size are kept.
    this.paddingRight = 0f;
    this.paddingBottom = 0f;
    this.fitted = false;
    this.zoomChanged = false;
    for (SlotController item : items) {
      item.reset();
    }
  }

  public final void loadVisiblePages() {
    // Loaded slots whose session is in state 3 or 5 are skipped, as are sessions without a source
    // or rendered size.
    for (SlotController slot : items) {
      if (slot.isLoaded() && !slot.isRegionVisible()) {
        ReaderSession session = slot.host;
        PointF offset = session.offset;
        float x = offset.x;
        float y = offset.y;
        float scale = session.scale;
        if (session.source != null && session.renderedSize != null) {
          int delay = session.delay;
          session.scheduler.execute(new TileScheduler(session, delay, x, y, scale, false));
        }
      }
    }
  }

  /**
   * Differs from loadVisiblePages only in passing updatePreview to the TileScheduler.
   */
  public final void notifyVisibleLoads(boolean updatePreview) {
    for (SlotController slot : items) {
      if (slot.isLoaded() && !slot.isRegionVisible()) {
        ReaderSession session = slot.host;
        PointF offset = session.offset;
        float x = offset.x;
        float y = offset.y;
        float scale = session.scale;
        if (session.source != null && session.renderedSize != null) {
          int delay = session.delay;
          session.scheduler.execute(
              new TileScheduler(session, delay, x, y, scale, updatePreview));
        }
      }
    }
  }

  public final void draw(SelectionHandle glHandle) {
    RectF visibleRect = getVisibleRect();
    if (visibleRect != null) {
      for (SlotController slot : items) {
        SizedBitmap bitmap = slot.getBitmap();
        if (bitmap != null) {
          int[] textureIds = (int[]) bitmap.host;
          Size pageSize = bitmap.size;
          Rect rect = slot.rect;
          // A slot with a rect draws that region at the offset and scale captured by
          // updatePageLayout.
          if (rect != null) {
            glHandle.setColor(0);
            glHandle.drawInRect(
                textureIds[0],
                pageSize.width,
                pageSize.height,
                bitmap.bounds,
                rect,
                slot.host.savedOffset.x,
                slot.host.savedOffset.y,
                slot.host.lastScale);
          } else {
            // Without a rect the whole bitmap is fitted into the visible rect, or into half of it
            // for positions 2 and 3. Example: visible 1000x800, position 2, page 600x900: half
            // width 500, scale 1/max(1.2, 1.125) ≈ 0.833, size 500x750, drawn at x 0 and y 25.
            float centerX = slot.position == 2 || slot.position == 3
                ? visibleRect.width() / 2f
                : visibleRect.width();
            float centerY = visibleRect.height();
            float scale =
                1f / Math.max(pageSize.width / centerX, pageSize.height / centerY);
            float scaledWidth = pageSize.width * scale;
            float scaledHeight = pageSize.height * scale;
            float x = slot.position == 2
                ? centerX - scaledWidth
                : slot.position == 3 ? centerX : (centerX - scaledWidth) / 2f;
            float y = (centerY - scaledHeight) / 2f;
            glHandle.setColor(0);
            glHandle.drawInRect(
                textureIds[0],
                pageSize.width,
                pageSize.height,
                bitmap.bounds,
                bitmap.bounds,
                visibleRect.left + x,
                visibleRect.top + y,
                scale);
          }
        }
      }
    }
  }

  public final RectF getVisibleRect() {
    for (SlotController slot : items) {
      // A non-empty slot only gates the result; the rect itself depends on no slot.
      if (slot.state == 1) continue;
      float left, top, right, bottom;
      if (viewWidth <= 0f || viewHeight <= 0f) return null;
      float scale = getScale(true);
      // left and top come from the updatePageLayout snapshot, and the size covers at least the
      // zoomed view.
      left = contentWidth + scrollX;
      top = contentHeight + scrollY;
      right = Math.max(viewWidth * scale, getContentSize(true)) + left;
      bottom = Math.max(viewHeight * scale, getMaxHeight(true)) + top;
      return intersects(left, top, right, bottom) ? new RectF(left, top, right, bottom) : null;
    }
    return null;
  }

  public final int getItemId(int slot) {
    return items[slot].loadId;
  }

  public final int getPageIndexAt(int index) {
    SlotController slot = items[index];
    float width = slot.getScaledWidth(false);
    float height = slot.getScaledHeight(false);
    // Returns the load id only when the slot's scaled rect at its live offset overlaps the view.
    if (width != 0f && height != 0f) {
      float x = slot.getX();
      float y = slot.host.offset.y;
      if (intersects(x, y, width + x, height + y)) {
        int loadId = slot.loadId;
        return loadId;
      }
    }
    return -1;
  }

  public final float getScale(boolean isLast) {
    // Returns 1 for the live scale until setFitMode has fitted, and for the last scale until a
    // zoom change was snapshotted.
    if (isLast && !hasLayout || !isLast && !fitted) return 1f;
    SlotController slot = items[0];
    // setFitMode and setZoom both set host.scale to scale times baseScale, so lastScale / scale
    // gives the zoom captured by the last updatePageLayout.
    return (isLast ? slot.host.lastScale / slot.scale : slot.baseScale);
  }

  public final float getMaxHeight(boolean isPrevious) {
    if (!fitted) return 0f;
    SlotController[] slots = items;
    float max = 0f;
    for (SlotController slot : slots) {
      float height = slot.getScaledHeight(isPrevious);
      if (height != 0f && max < height) max = height;
    }
    return max;
  }

  public final float getContentSize(boolean isPrevious) {
    if (fitted) {
      if (fitMode == FitMode.FIT_WIDTH) return items[0].getScaledWidth(isPrevious);
      if (fitMode != FitMode.FIT_HEIGHT) {
        SlotController[] slots = items;
        int length = slots.length;
        float size = 0f;
        for (int i = 0; i < length; i++) {
          SlotController slot = slots[i];
          float width = slot.getScaledWidth(isPrevious);
          if (width == 0f) continue;
          // A centered single page alone sets the width; otherwise the width is twice the widest
          // page, giving equal halves as in FIT_CENTER placement. Example: pages 400 and 450 wide
          // give 900.
          if (slot.position == 1) return width;
          if (size < width) size = width;
        }
        return size * 2f;
      }
      // A lone left or right page reserves room for two of itself; otherwise the slot widths add
      // up.
      if (isFitHeightSingle()) return items[0].getScaledWidth(isPrevious) * 2f;
      if (fitted) {
        float size = 0f;
        for (SlotController slot : items) {
          size += slot.getScaledWidth(isPrevious);
        }
        return size;
      }
    }
    return 0f;
  }

  public final int indexAt(float x, float y) {
    if (fitted) {
      for (SlotController slot : items) {
        float width = slot.getScaledWidth(false);
        float height = slot.getScaledHeight(false);
        if (width != 0f && height != 0f) {
          // Bounds are half-open at the live offset, and the first matching slot in array order
          // wins.
          if (x >= slot.getX() && x < slot.getX() + width) {
            float offsetY = slot.host.offset.y;
            if (y >= offsetY && y < offsetY + height) {
              return slot.loadId;
            }
          }
        }
      }
    }
    return -1;
  }

  /**
   * Uses open edges against slot 0's view size, and returns false while no view size is known.
   */
  public final boolean intersects(float left, float top, float right, float bottom) {
    Size viewSize = items[0].host.viewSize;
    return viewSize != null
        && left < viewSize.width
        && right > 0f
        && top < viewSize.height
        && bottom > 0f;
  }

  public final void setFitMode(FitMode mode) {
    fitMode = mode;
    // The mode is stored even without a view size, so it is kept for later use.
    if (viewWidth <= 0f || viewHeight <= 0f) return;
    boolean found = false, moved = true;
    for (SlotController slot : items) {
      Size pageSize = slot.getSize();
      // A loaded slot without a size stops the call before any flag changes, though earlier slots
      // keep their new scales.
      if (pageSize == null) {
        if (slot.isLoaded()) return;
      } else {
        float scale;
        int width = pageSize.width, height = pageSize.height;
        Size size = slot.isLoaded()
            ? slot.host.renderedSize
            : slot.state == 2 ? slot.info : null;
        // zoomChanged is set only if every sized slot also has a loaded or state-2 size.
        if (size == null) moved = false;
        // Default example: view 1000x800, position 2 page 600x900: half width 500, scale
        // min(0.833, 0.889) = 0.833.
        switch (mode.ordinal()) {
          case 1:
            scale = viewWidth / width;
            break;
          case 2:
            scale = viewHeight / height;
            break;
          default:
            float viewW = slot.position == 2 || slot.position == 3 ? viewWidth / 2f : viewWidth;
            scale = Math.min(viewW / width, viewHeight / height);
            break;
        }
        slot.scale = scale;
        float zoom = scale * slot.baseScale;
        if (zoom <= 0f) throw new IllegalArgumentException();
        slot.host.scale = zoom;
        found = true;
      }
    }
    if (found) {
      fitPages();
      fitted = true;
      layoutPages();
      if (moved) zoomChanged = true;
    }
  }

  public final void updatePageLayout() {
    for (SlotController slot : items) {
      // contentWidth and contentHeight repeat the layoutPages sums without paddingRight,
      // paddingBottom and the slot offsets. Those two paddings go to scrollX and scrollY, so
      // getVisibleRect's left matches the session offset less the slot offset.
      slot.host.savedOffset.set(slot.host.offset);
      slot.host.lastScale = slot.host.scale;
    }
    contentWidth = offsetX + getScale(false) * pageGap + paddingLeft;
    contentHeight = offsetY + getScale(false) * pageCount + paddingTop;
    scrollX = paddingRight;
    scrollY = paddingBottom;
    hasLayout = zoomChanged;
  }

  public final boolean isFitHeightSingle() {
    // Any other mode throws, so callers check for FIT_HEIGHT first.
    if (fitMode == FitMode.FIT_HEIGHT) {
      return items[0].info != null
          && (items[0].position == 2 || items[0].position == 3)
          && items[1].state == 1;
    }
    throw new IllegalStateException();
  }

  public final void setZoom(float zoom) {
    // A zoom of zero or below throws, possibly after earlier slots were already changed.
    for (SlotController slot : items) {
      slot.baseScale = zoom;
      float scale = slot.scale * zoom;
      if (scale <= 0f) throw new IllegalArgumentException();
      slot.host.scale = scale;
    }
    fitPages();
    layoutPages();
  }
}
