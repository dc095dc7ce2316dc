/*
 * Draws shadow strips on either side of a region's horizontal center, and fills a four-vertex
 * gradient as a background. The canvas and painter are held as Object fields and cast when used.
 * drawShadow binds the painter and draws opaque black quads as wide as the shadow; while room
 * remains, it adds blended transparent quads of the spacing width further out. drawQuad places
 * each rectangle by translating the canvas matrix and scaling it by the requested size over width
 * and height. Set width and height before drawing, since they cap the sizes and scale every quad.
 */
package epub;

import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.Matrix;

import jp.welvimex.android.mars.core.ChildCommand;
import jp.welvimex.android.mars.core.ViewerCommand;

public final class ShadowOverlay {
    public Object glCanvas;
    public Object painter;
    public int width;
    public int height;

    public void drawShadow(final Rect region, final float devicePixelRatio, final float blurPx,
                           final boolean leftVisible, final boolean rightVisible) {
        if (glCanvas == null || painter == null || (!leftVisible && !rightVisible)) return;
        final ViewerCommand canvas = (ViewerCommand) glCanvas;
        ((ChildCommand) painter).bind();
        // Both sizes scale with blur and pixel ratio: blurPx 4 at ratio 2 gives a shadow of 8 and
        // a space of 40 pixels.
        final float shadowSizePx = blurPx * 2 * devicePixelRatio / 2;
        final float spacePx = blurPx * 10 * devicePixelRatio / 2;
        final float halfWidth = width / 2f;
        // The shadow is capped at half the width and the space at what remains of that half: with
        // width 60, shadow 8 and space 40 become 8 and 22.
        final float shadowSize = (shadowSizePx > halfWidth) ? halfWidth : shadowSizePx;
        final float space = ((shadowSize + spacePx) > halfWidth) ? (halfWidth - shadowSize) : spacePx;
        final int h = region.height();
        final float cX = region.centerX();
        // Quads start at the region's top and span its full height.
        final float cY = region.top;
        canvas.writeFlush();
        canvas.setMode(-1);
        canvas.setOption(0xff000000 | Color.BLACK);
        canvas.setEnabled(false);
        if (leftVisible) {
            // The left shadow quad ends at the center and the right one starts there.
            drawQuad(cX - shadowSize, cY, shadowSize, h);
        }
        if (rightVisible) {
            drawQuad(cX, cY, shadowSize, h);
        }
        if (space > 0) {
            canvas.setOption(0x00000000);
            canvas.setEnabled(true);
            if (leftVisible) {
                drawQuad(cX - shadowSize - space, cY, space, h);
            }
            if (rightVisible) {
                // The right space quad starts at its outer edge with a negative width, so it
                // covers cX + shadowSize to cX + shadowSize + space and mirrors the left one.
                drawQuad(cX + shadowSize + space, cY, -space, h);
            }
        }
    }

    public void drawQuad(float drawX, float drawY, float drawWidth, float drawHeight) {
        // draw quad
        final ViewerCommand canvas = (ViewerCommand) glCanvas;
        if (canvas == null) return;
        // Resetting first keeps each quad's translate and scale from stacking on the previous
        // quad's matrix.
        canvas.resetIdentity();
        Matrix.translateM((float[]) canvas.payload, 0, drawX, drawY, 0);
        Matrix.scaleM((float[]) canvas.payload, 0, drawWidth / width, drawHeight / height, 1f);
        canvas.writeViewport(0, 4);
    }

    public void drawBackground() {
        // horizontal gradient from transparent to half-opaque black
        if (painter != null && width != 0 && height != 0) {
            final ChildCommand painter = (ChildCommand) this.painter;
            int alpha = 128;
            int color = Color.argb(alpha, 0, 0, 0);

            float Z = 1.0f;

            // Left-edge vertices are transparent and right-edge ones take the half-opaque color,
            // so the fade runs left to right across the full width and height.
            painter.selectVertex(0);
            painter.setPosition(0, 0, Z);
            painter.setColor(Color.TRANSPARENT);

            painter.selectVertex(1);
            painter.setPosition(0, height, Z);
            painter.setColor(Color.TRANSPARENT);

            painter.selectVertex(2);
            painter.setPosition(width, 0, Z);
            painter.setColor(color);

            painter.selectVertex(3);
            painter.setPosition(width, height, Z);
            painter.setColor(color);

            painter.upload();
        }
    }
}
