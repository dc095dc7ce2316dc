/*
 * Draws a vertical line with a soft shadow band on each side through a SceneRenderer. The renderer
 * and the two GL buffers are public fields assigned from outside, and drawOutline does nothing
 * until all three are set. Each call writes twelve coloured vertices, uploads them, switches the
 * renderer to per-vertex colour and draws them through the index buffer. release deletes both GL
 * buffers and clears all three fields, so later drawOutline calls return without drawing.
 */
package app.pager;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import renderer.SceneRenderer;
import tiles.Size;
import ui.input.GlBufferHolder;

public final class OutlineRenderer {
    /**
     * This half-transparent black (alpha 128) is the colour at the inner edge of each shadow band.
     */
    public static final int SHADOW_COLOR = Color.argb(128, 0, 0, 0);
    public SceneRenderer glRenderer;
    public GlBufferHolder indexBuffer;
    public final float density;
    public GlBufferHolder vertexBuffer;

    public OutlineRenderer(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public final void drawOutline(float x, float y, float width, float height) {
        SceneRenderer sceneRenderer = this.glRenderer;
        // Nothing is drawn when height is zero or negative, or while the renderer, either buffer
        // or the renderer's size is missing.
        if (sceneRenderer != null && this.vertexBuffer != null && this.indexBuffer != null && !(height <= 0.0f)) {
            Size size = sceneRenderer.size;
            if (size == null) {
                return;
            }
            // The bottom of the strip is the renderer size's height scaled by width, measured down
            // from y. The same width factor also scales the line and shadow thicknesses through
            // density.
            float f = y + (size.height * width);
            float f2 = 5.0f * this.density * width;
            float f3 = height / 2.0f;
            float f4 = (2.0f * this.density) * width;
            float f5 = f4 / 2.0f;
            // Shrink the shadow so that line and shadows fit in half the height
            float shadowWidth;
            if (f5 > f3) {
                f5 = f3;
                shadowWidth = 0.0f;
            } else if (f5 + f2 > f3) {
                shadowWidth = f3 - f5;
            } else {
                shadowWidth = f2;
            }
            int i;
            // A cut-short shadow ends at the colour it would have had at that distance,
            // interpolated from transparent toward SHADOW_COLOR. For example, with density 2 and
            // width 1, f2 = 10 and f5 = 2. With height 20, f3 = 10 and shadowWidth = 8, so min =
            // 0.2 and alpha = round(128 × 0.2) = 26. A full-width shadow fades to alpha 0.
            if (shadowWidth < f2) {
                float min = Math.max(0.0f, Math.min(1.0f, (f2 - shadowWidth) / f2));
                int alpha = Color.alpha(0);
                int red = Color.red(0);
                int green = Color.green(0);
                int blue = Color.blue(0);
                int alpha2 = Color.alpha(SHADOW_COLOR);
                int red2 = Color.red(SHADOW_COLOR);
                int green2 = Color.green(SHADOW_COLOR);
                int blue2 = Color.blue(SHADOW_COLOR);
                i = Color.argb(Math.round(alpha + ((alpha2 - alpha) * min)), Math.round(red + ((red2 - red) * min)), Math.round(green + ((green2 - green) * min)), Math.round(blue + ((blue2 - blue) * min)));
            } else {
                i = 0;
            }
            float f6 = x - f5;
            float f7 = f6 - shadowWidth;
            float f8 = x + f5;
            float f9 = f8 + shadowWidth;
            // There are six top/bottom vertex pairs at four x positions. The pairs at the two line
            // edges share positions but carry different colours, which gives a hard step from
            // shadow to the opaque black (0xFF000000) line.
            this.vertexBuffer.putPosition(0, f7, y);
            this.vertexBuffer.putColor(0, i);
            this.vertexBuffer.putPosition(1, f7, f);
            this.vertexBuffer.putColor(1, i);
            this.vertexBuffer.putPosition(2, f6, y);
            this.vertexBuffer.putColor(2, SHADOW_COLOR);
            this.vertexBuffer.putPosition(3, f6, f);
            this.vertexBuffer.putColor(3, SHADOW_COLOR);
            this.vertexBuffer.putPosition(4, f6, y);
            this.vertexBuffer.putColor(4, -16777216);
            this.vertexBuffer.putPosition(5, f6, f);
            this.vertexBuffer.putColor(5, -16777216);
            this.vertexBuffer.putPosition(6, f8, y);
            this.vertexBuffer.putColor(6, -16777216);
            this.vertexBuffer.putPosition(7, f8, f);
            this.vertexBuffer.putColor(7, -16777216);
            this.vertexBuffer.putPosition(8, f8, y);
            this.vertexBuffer.putColor(8, SHADOW_COLOR);
            this.vertexBuffer.putPosition(9, f8, f);
            this.vertexBuffer.putColor(9, SHADOW_COLOR);
            this.vertexBuffer.putPosition(10, f9, y);
            this.vertexBuffer.putColor(10, i);
            this.vertexBuffer.putPosition(11, f9, f);
            this.vertexBuffer.putColor(11, i);
            this.vertexBuffer.upload();
            // Per-vertex colours need the renderer's vertex-colour program, so the program is
            // reselected only when the flag changes.
            if (!sceneRenderer.vertexColorEnabled) {
                sceneRenderer.vertexColorEnabled = true;
                sceneRenderer.selectProgram();
            }
            this.glRenderer.disableTexture();
            this.glRenderer.color = -1;
            this.glRenderer.resetTransform();
            // Mode 4 is GL_TRIANGLES, and the 18 indices from indexBuffer form six triangles.
            this.glRenderer.drawBuffer(4, this.vertexBuffer, this.indexBuffer, 18);
        }
    }

    public final void release() {
        GlBufferHolder glBufferHolder = this.vertexBuffer;
        if (glBufferHolder != null) {
            int[] bufferIds = (int[]) glBufferHolder.bufferName;
            if (bufferIds != null) {
                // Deleting a buffer needs the GL context current on the calling thread. Clearing
                // bufferName makes a repeated release skip the delete.
                GLES20.glDeleteBuffers(1, bufferIds, 0);
                glBufferHolder.bufferName = null;
            }
            this.vertexBuffer = null;
        }
        GlBufferHolder indexBuffer = this.indexBuffer;
        if (indexBuffer != null) {
            int[] bufferIds = (int[]) indexBuffer.bufferName;
            if (bufferIds != null) {
                GLES20.glDeleteBuffers(1, bufferIds, 0);
                indexBuffer.bufferName = null;
            }
            this.indexBuffer = null;
        }
        this.glRenderer = null;
    }
}
