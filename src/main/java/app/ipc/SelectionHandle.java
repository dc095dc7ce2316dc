/*
 * Draws text-selection handles onto a Canvas and textured quads through a GL scene renderer, and
 * the four public fields mean different things depending on which constructor built the object.
 * The DualLayerView constructor loads a handle drawable and a line drawable. drawHandle paints the
 * line first and then the handle, using computeBounds to place the handle. drawInRect scales a
 * destination rect and passes it to drawQuad. drawQuad clips the source against the texture and
 * drives the SceneRenderer and GlBufferHolder held in startDrawable and lineDrawable. The
 * four-argument constructor only validates a kind code and stores it with its argument.
 */
package app.ipc;

import ui.input.GlBufferHolder;

import app.reader.page.DualLayerView;
import app.reader.page.PageLayer;
import app.reader.page.SelectionAnchor;
import app.reader.page.ViewPosition;

import constraintsolver.CommandType;

import renderer.BoxDrawer;
import renderer.SceneRenderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import jp.welvimex.android.mars.core.PositionMarker;

public final class SelectionHandle implements PageLayer {
  /**
   * Holds a kind code (read through CommandType.ordinal, or compared to 1 in computeBounds) for
   * the handle and validating constructors. drawQuad reads it as a fill color, where 0 means no
   * backing box.
   */
  public int color;
  /**
   * Holds a DualLayerView for handles, a BoxDrawer for quads, a StringBuilder for kind 3, or the
   * string argument of the validating constructor.
   */
  public final Object target;
  public Object startDrawable;
  public Object lineDrawable;
  
  /**
   * Both branches leave startDrawable and lineDrawable null, so drawQuad returns false until
   * callers assign a SceneRenderer and a GlBufferHolder to those public fields.
   */
  public SelectionHandle(int selectionType) {
    switch (selectionType) {
      case 3:
        target = new StringBuilder();
        startDrawable = null;
        color = 0;
        lineDrawable = null;
        break;
      default:
        target = new BoxDrawer();
        color = 0;
        break;
    }
  }


    public SelectionHandle(DualLayerView dualLayerView, int i) {
        this.target = dualLayerView;
        this.color = i;
        Context context = dualLayerView.getContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        String str = null;
        // Ordinal 0 picks the start-handle drawable and 1 the end-handle drawable; any other value
        // throws AssertionError before any resource is read.
        switch (CommandType.ordinal(i)) {
            case 0:
                str = "publus_select_handle_start";
                break;
            case 1:
                str = "publus_select_handle_end";
                break;
            default:
                throw new AssertionError();
        }
        int identifier = resources.getIdentifier(str, "drawable", packageName);
        Drawable drawable = null;
        Drawable drawable2 = null;
        // An unknown name makes getIdentifier return 0, and getDrawable then throws
        // NotFoundException; the drawable stays null, and drawHandle skips whichever of the two is
        // null.
        try {
            drawable2 = resources.getDrawable(identifier);
        } catch (Resources.NotFoundException e) {
        }
        this.startDrawable = drawable2;
        int identifier2 = resources.getIdentifier("publus_select_handle_line", "drawable", packageName);
        try {
            drawable = resources.getDrawable(identifier2);
        } catch (Resources.NotFoundException e2) {
        }
        this.lineDrawable = drawable;
    }

  public SelectionHandle(int i, String str, ViewPosition viewPosition, PositionMarker positionMarker) {
        // Each kind only accepts the argument it needs.
        switch (CommandType.ordinal(i)) {
            case 0:
                if (str != null || viewPosition != null || positionMarker != null) {
                    throw new IllegalArgumentException();
                }
                break;
            case 1:
            case 2:
            case 3:
                if (str == null) {
                    throw new IllegalArgumentException();
                }
                break;
            case 4:
                if (positionMarker == null) {
                    throw new IllegalArgumentException();
                }
                break;
            case 5:
                if (viewPosition == null) {
                    throw new IllegalArgumentException();
                }
                break;
            case 6:
                throw new IllegalArgumentException();
            default:
                throw new IllegalArgumentException();
        }
        // Only the required argument is checked for kinds 1 to 5, so the other fields may still be
        // non-null; color keeps the raw kind code, not the ordinal.
        this.color = i;
        this.target = str;
        this.startDrawable = viewPosition;
        this.lineDrawable = positionMarker;
  }

  /**
   * The result has the intrinsic size of startDrawable, which must be non-null. For orientation 1
   * it is centred horizontally below the anchor's bottom-left corner: a 40x60 handle at left 100,
   * bottom 200 gives (80,200)-(120,260). Otherwise, color 1 sits right of the right edge and any
   * other color sits left of the left edge, and both are vertically centred on the top.
   */
  public Rect computeBounds(SelectionAnchor alertDialogBuilder) {
    RectF rectF = alertDialogBuilder.rect;
    Drawable drawable = (Drawable) this.startDrawable;
    Rect rect = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    if (alertDialogBuilder.orientation == 1) {
      rect.offsetTo(Math.round(rectF.left), Math.round(rectF.bottom));
      rect.offset(-(rect.width() / 2), 0);
    } else if (this.color == 1) {
      rect.offsetTo(Math.round(rectF.right), Math.round(rectF.top));
      rect.offset(0, -(rect.height() / 2));
    } else {
      rect.offsetTo(Math.round(rectF.left), Math.round(rectF.top));
      rect.offset(-rect.width(), -(rect.height() / 2));
    }
    return rect;
  }

    public void drawHandle(Canvas canvas, SelectionAnchor alertDialogBuilder) {
        Drawable drawable = (Drawable) this.startDrawable;
        Drawable drawable2 = (Drawable) this.lineDrawable;
        // The line is drawn before the handle so the handle covers the line's end.
        if (drawable2 != null) {
            int i = this.color;
            RectF rectF = alertDialogBuilder.rect;
            Rect rect = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
            float f = ((DualLayerView) this.target).getContext().getResources().getDisplayMetrics().density;
            // Collapse the bounds to the handle's edge, then widen the line by one density unit.
            if (alertDialogBuilder.orientation == 1) {
                switch (CommandType.ordinal(i)) {
                    case 0:
                        rect.right = rect.left;
                        break;
                    case 1:
                        rect.left = rect.right;
                        break;
                }
                // Example: density 2, left 100, right 180, ordinal 0 collapses the rect to x=100
                // and widens it to 98..102; a 64-pixel-tall handle then extends it by 8 above and
                // below.
                rect.inset(-((int) f), 0);
                if (drawable != null) {
                    rect.inset(0, -(drawable.getIntrinsicHeight() / 8));
                }
            } else if (alertDialogBuilder.orientation == 2) {
                switch (CommandType.ordinal(i)) {
                    case 0:
                        rect.bottom = rect.top;
                        break;
                    case 1:
                        rect.top = rect.bottom;
                        break;
                }
                rect.inset(0, -((int) f));
                if (drawable != null) {
                    rect.inset(-(drawable.getIntrinsicWidth() / 8), 0);
                }
            } else {
                // Only an anchor with a line drawable reaches this check; without one, any
                // orientation goes straight to drawing the handle.
                throw new AssertionError();
            }
            drawable2.setBounds(rect);
            drawable2.draw(canvas);
        }
        if (drawable != null) {
            drawable.setBounds(computeBounds(alertDialogBuilder));
            drawable.draw(canvas);
        }
    }

    /**
     * i is a texture id and i2 by i3 is the texture size. f..f4 is the source rect in texels and
     * f5..f8 is the destination rect. The method returns false on a missing renderer or buffer,
     * texture id 0, an empty rect, or a source that is empty after clipping.
     */
    public boolean drawQuad(int i, int i2, int i3, float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        float f9;
        float f10;
        float f11 = f3 - f;
        float f12 = f4 - f2;
        float f13 = f7 - f5;
        float f14 = f8 - f6;
        if (((SceneRenderer) this.startDrawable) == null || ((GlBufferHolder) this.lineDrawable) == null || i == 0 || f11 <= 0.0f || f12 <= 0.0f || f13 <= 0.0f || f14 <= 0.0f) {
            return false;
        }
        // Destination units per source texel, used to move the destination origin when the source
        // is clipped.
        float f15 = f13 / f11;
        float f16 = f14 / f12;
        // Clip the source rect to the texture and shift the destination accordingly.
        float f17 = f5;
        if (f < 0.0f) {
            // Example: source left -10, scale 2, destination left 50 gives destination left 70 and
            // source left 0.
            f17 = (f15 * (-f)) + f5;
            f9 = 0.0f;
        } else {
            f9 = f;
        }
        float f18 = f6;
        if (f2 < 0.0f) {
            f18 = (f16 * (-f2)) + f6;
            f10 = 0.0f;
        } else {
            f10 = f2;
        }
        // Right and bottom overflow only shrink the source; the destination far edge is recomputed
        // from the clipped size below, so 0..100 on an 80-wide texture at scale 2 from 0 ends at
        // 160.
        if (f3 > ((float) i2)) {
            f3 = (float) i2;
        }
        if (f4 > ((float) i3)) {
            f4 = (float) i3;
        }
        float f19 = f3 - f9;
        float f20 = f4 - f10;
        if (f19 <= 0.0f || f20 <= 0.0f) {
            return false;
        }
        float f21 = (f19 * f15) + f17;
        float f22 = (f20 * f16) + f18;
        float f23 = f21 - f17;
        float f24 = f22 - f18;
        int i4 = this.color;
        // A non-zero color first fills the whole clipped destination with BoxDrawer behind the
        // texture.
        if (i4 != 0) {
            BoxDrawer boxDrawer = (BoxDrawer) this.target;
            boxDrawer.fillColor = i4;
            boxDrawer.drawBox(f17, f18, f21, f22, 1);
        }
        // selectProgram runs only when a flag actually changes state.
        if (((SceneRenderer) this.startDrawable).vertexColorEnabled) {
            ((SceneRenderer) this.startDrawable).vertexColorEnabled = false;
            ((SceneRenderer) this.startDrawable).selectProgram();
        }
        ((SceneRenderer) this.startDrawable).textureId = i;
        boolean z = i != 0;
        if (((SceneRenderer) this.startDrawable).textureEnabled != z) {
            ((SceneRenderer) this.startDrawable).textureEnabled = z;
            ((SceneRenderer) this.startDrawable).selectProgram();
        }
        ((SceneRenderer) this.startDrawable).getClass();
        // Texture size divides the clipped source into normalised coordinates, so 20..60 on an
        // 80-wide texture becomes 0.25..0.75.
        if (i2 <= 0 || i3 <= 0) {
            throw new IllegalArgumentException("Texture dimensions must be positive: width=" + i2 + ", height=" + i3);
        } else if (f19 <= 0.0f || f20 <= 0.0f) {
            StringBuilder valueOf = new StringBuilder(103).append("Source rect dimensions must be positive: width=").append(f19).append(", height=").append(f20);
            throw new IllegalArgumentException(valueOf.toString());
        } else {
            ((SceneRenderer) this.startDrawable).textureRect.set(f9 / ((float) i2), f10 / ((float) i3), f3 / ((float) i2), f4 / ((float) i3));
            ((SceneRenderer) this.startDrawable).getClass();
            ((SceneRenderer) this.startDrawable).color = Color.argb(255, 255, 255, 255);
            ((SceneRenderer) this.startDrawable).resetTransform();
            ((SceneRenderer) this.startDrawable).translate(f17, f18);
            ((SceneRenderer) this.startDrawable).scale(f23, f24);
            ((SceneRenderer) this.startDrawable).drawBuffer(5, (GlBufferHolder) this.lineDrawable, null, 4);
            // The buffer is drawn after translating and scaling to the clipped destination, in
            // white so the texture is not tinted.
            return true;
        }
    }

  /**
   * The destination is rect2 scaled by f3 and offset by (f, f2): rect2 (10,20,50,60) with scale 2
   * and offset (5,0) gives (25,40)-(105,120). The source is rect.
   */
  public boolean drawInRect(int i, int i2, int i3, Rect rect, Rect rect2, float f, float f2, float f3) {
    float f4 = (((float) rect2.left) * f3) + f;
    float f5 = (((float) rect2.top) * f3) + f2;
    float f6 = (((float) rect2.width()) * f3) + f4;
    return drawQuad(i, i2, i3, (float) rect.left, (float) rect.top, (float) rect.right, (float) rect.bottom, f4, f5, f6, f5 + (((float) rect2.height()) * f3));
  }

  // Forces a non-zero color fully opaque.
  public void setColor(int i) {
    // Example: 0x80FF0000 becomes 0xFFFF0000, while 0 stays 0, so drawQuad still skips the backing
    // box.
    this.color = i != 0 ? Color.argb(255, Color.red(i), Color.green(i), Color.blue(i)) : i;
  }
}
