/*
 * Holds one page slot over one ReaderSession: its load state, source entry, sizes, scales and
 * offsets. state is 1 after reset, 2 when only info is known, and 4 once DelayedAction starts a
 * load. loadKey moves loading forward through DelayedAction or TileScheduler, depending on the
 * session's state. PageLayout reads the sizes and offsets, and reset and loadKey are synchronized
 * on the controller.
 */
package app.pager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import tiles.PageTask;
import tiles.ReaderSession;
import tiles.TileScheduler;
import tiles.Size;

public final class SlotController {

  public final int pageWidth;

  public final int pageHeight;

  public int state;

  public int loadId;

  public int position;

  public SlotSource entry;

  public String key;

  public Rect rect;

  public Size info;

  public SizedBitmap pageBitmap;

  public final ReaderSession host;

  public final Handler handler;

  public float scale;

  public float baseScale;

  public float offsetX;

  public float offsetY;

  public SlotController(ReaderSession session, int pageWidth, int pageHeight) {
    // Everything posted through this handler, such as DelayedAction and PageTask, runs on the main
    // thread.
    this.handler = new Handler(Looper.getMainLooper());
    this.loadId = -1;
    this.scale = 1f;
    this.baseScale = 1f;
    this.offsetX = 0;
    this.offsetY = 0;
    this.state = 1;
    this.host = session;
    this.pageWidth = pageWidth;
    this.pageHeight = pageHeight;
    // Sets the delay passed to every TileScheduler for this session.
    host.delay = 1500;
  }

  public final synchronized void reset() {
    state = 1;
    key = null;
    loadId = -1;
    entry = null;
    info = null;
    rect = null;
    position = 0;
    scale = 1f;
    offsetX = 0f;
    offsetY = 0f;
    pageBitmap = null;
    // The session is told about the reset through a PageTask on the main thread, not directly.
    handler.post(new PageTask(host, 2));
  }

  public final boolean matchesId(int id) {
    // A cleared slot matches no id, not even -1.
    return loadId != -1 && id == loadId;
  }

  public final SizedBitmap getBitmap() {
    // The bitmap is returned only in session states 1 to 4.
    switch (host.state) {
      case 1:
      case 2:
      case 3:
      case 4:
        return pageBitmap;
      default:
        return null;
    }
  }

  public final float getScaledHeight(boolean isPrevious) {
    Size size = getSize();
    // A result of 0 means no size is known, and PageLayout treats that as an empty slot.
    if (size != null) return size.height * (isPrevious ? host.lastScale : host.scale);
    return 0f;
  }

  public final float getScaledWidth(boolean isPrevious) {
    Size size = getSize();
    if (size != null) return size.width * (isPrevious ? host.lastScale : host.scale);
    return 0f;
  }

  public final Size getSize() {
    // Prefers the rendered size once loaded and falls back to info in any state.
    if (isLoaded() && host.renderedSize != null) return host.renderedSize;
    return info;
  }

  // The page's own size: the loaded one, else the one known before loading.
  public final Size getSourceSize() {
    // Unlike getSize, this returns info only in state 2.
    if (isLoaded()) return host.renderedSize;
    return state == 2 ? info : null;
  }

  public final float getX() {
    return host.offset.x;
  }

  public final boolean isLoaded() {
    return state == 4;
  }

  public final boolean isRegionVisible() {
    // PageLayout's reschedule loops skip slots that are visible in this sense.
    if (isLoaded() && (host.state == 3 || host.state == 5)) {
      return true;
    }
    return false;
  }

  public final synchronized void loadKey(final String key) {
    // Acts only for a slot with an id and an entry, and only when key is null or equals the
    // entry's name or key.
    if (loadId != -1 && entry != null) {
      if (key == null || (entry.getName().equals(key) || entry.getKey().equals(key))) {
        switch (host.state) {
          case 1:
          case 3:
            // Session states 1 and 3 retry after 20 ms through DelayedAction mode 1, which calls
            // loadKey again.
            handler.postDelayed(new DelayedAction(this, key, 1), 20);
            break;
          case 2:
            // State 2 stores a new key from loadId and the entry key, and DelayedAction mode 0
            // starts the load if that key is still current when it runs.
            this.key = loadId + "_" + entry.getKey();
            handler.post(new DelayedAction(this, this.key, 0));
            break;
          case 4:
          case 5:
            {
              // queue a region update at the current offset and scale
              ReaderSession session = host;
              PointF offset = session.offset;
              float x = offset.x;
              float y = offset.y;
              float currentScale = session.scale;
              if (session.source != null && session.renderedSize != null) {
                int delay = session.delay;
                session.scheduler.execute(
                    new TileScheduler(session, delay, x, y, currentScale, false));
              }
              break;
            }
          default:
            break;
        }
      }
    }
  }
}
