/*
 * Turns curl shadow vertices into pairs of points on two drawing strips: one strip for the shadow
 * cast forward and one for the shadow at the fold. Each input vertex yields two points, written at
 * that strip's running index. The first is an inner point carrying the vertex's shadow color. The
 * second is an outer point offset by the vertex's penumbra, with color 0. frontIndex and backIndex
 * must be zeroed before each refill. getShadowColor blends between a clear black and a half-opaque
 * black to give each vertex its color.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Color;

import java.util.ArrayList;

public final class CurlShadowStrip {
    public static final float[] SHADOW_OPAQUE = {0.0f, 0.0f, 0.0f, 0.5f};
    public static final float[] SHADOW_CLEAR = {0.0f, 0.0f, 0.0f, 0.0f};
    public final ArrayList<CurlVertex> vertices;
    public final ArrayList<CurlVertex> edgeVertices;
    public final int[] colorBuffer;
    public final int maxPoints;
    public ChildCommand frontStrip;
    public ChildCommand backStrip;
    public int width;
    public int height;
    public int frontIndex;
    public int backIndex;

    /**
     * For 12 split points, both lists start with room for 28 vertices and maxPoints is 56.
     */
    public CurlShadowStrip(int splitPoints) {
        int capacity = (splitPoints + 2) * 2;
        this.maxPoints = capacity * 2;
        this.vertices = new ArrayList<>(capacity);
        this.edgeVertices = new ArrayList<>(capacity);
        this.colorBuffer = new int[4];
    }

    /**
     * Maps normalized page coordinates to view pixels: x is scaled by height/width to undo the
     * aspect stretch, and y is flipped. With width 800, height 600 and posX 0.5, x1 = 400 +
     * 0.5*400*600/800 = 550; posY 0.5 gives y1 = 150. The depth slot gets 1 - posZ, floored at 0.
     */
    public final void appendVertex(ChildCommand strip, CurlVertex vertex) {
        // Only the two strips owned here are accepted, because the write index is chosen by
        // identity.
        if (strip != this.frontStrip && strip != this.backStrip) {
            throw new IllegalArgumentException();
        }
        float w = this.width;
        float h = this.height;
        double halfW = w / 2.0;
        double halfH = h / 2.0;
        float x1 = (float) (halfW + ((vertex.posX * halfW) * h) / w);
        float y1 = (float) (halfH - (vertex.posY * halfH));
        float alpha = 1.0f - ((float) vertex.posZ);
        float alpha2 = Math.max(alpha, 0.0f);
        float x2 = (float) (((halfW * vertex.penumbraX) * h) / w) + x1;
        float y2 = y1 - (float) (halfH * vertex.penumbraY);
        int color = vertex.color;
        int command = strip == this.frontStrip ? this.frontIndex : this.backIndex;
        strip.selectVertex(command);
        strip.setPosition(x1, y1, alpha2);
        strip.setColor(color);
        int command2 = command + 1;
        strip.selectVertex(command2);
        strip.setPosition(x2, y2, alpha2);
        strip.setColor(0);
        if (strip == this.frontStrip) {
            this.frontIndex += 2;
        } else {
            this.backIndex += 2;
        }
    }

    /**
     * Blends linearly per channel and truncates to 0..255. Ratio 1 gives alpha 127 on black, and
     * ratio 0 gives a fully clear color. colorBuffer is scratch space reused by every call.
     */
    public final int getShadowColor(double ratio) {
        for (int i = 0; i < 4; i++) {
            float value = SHADOW_CLEAR[i];
            this.colorBuffer[i] = (int) ((((SHADOW_OPAQUE[i] - value) * ratio) + value) * 255.0d);
        }
        return Color.argb(this.colorBuffer[3], this.colorBuffer[0], this.colorBuffer[1], this.colorBuffer[2]);
    }
}
