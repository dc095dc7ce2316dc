/*
 * Mutable vertex of the curl mesh: position with depth, texture coordinates, a penumbra offset
 * used to extrude shadows, a packed color and a shading factor. The copy constructor lets the curl
 * code transform a corner without touching the page's stored vertices. rotate turns position and
 * penumbra together, so shadows follow the page.
 */
package jp.welvimex.android.mars.core;

public final class CurlVertex {
    public int color;
    public double colorFactor;
    public double posX;
    public double posY;
    public double posZ;
    public double texX;
    public double texY;
    public double penumbraX;
    public double penumbraY;

    public CurlVertex() {
        // -1 has every bit set, which is opaque white in ARGB.
        this.color = -1;
        this.colorFactor = 1.0d;
    }

    public CurlVertex(CurlVertex source) {
        this.color = source.color;
        this.colorFactor = source.colorFactor;
        this.posX = source.posX;
        this.posY = source.posY;
        this.posZ = source.posZ;
        this.texX = source.texX;
        this.texY = source.texY;
        this.penumbraX = source.penumbraX;
        this.penumbraY = source.penumbraY;
    }

    /**
     * Rotates clockwise by angle in the x/y plane, so rotate(-a) followed by rotate(a) restores
     * the point; posZ and the texture coordinates are left alone. For example, angle π/2 moves
     * (0,1) to (1,0).
     */
    public final void rotate(double angle) {
        double cosA = Math.cos(angle);
        double sinA = Math.sin(angle);
        double x = this.posX;
        double y = this.posY;
        double sx = this.penumbraX;
        double sy = this.penumbraY;
        this.posX = (y * sinA) + (x * cosA);
        this.posY = (y * cosA) + (x * (-sinA));
        this.penumbraX = (sinA * sy) + (sx * cosA);
        this.penumbraY = (sy * cosA) + (sx * (-sinA));
    }

    @Override
    public final String toString() {
        return "Vertex(color=" + this.color + ", colorFactor=" + this.colorFactor + ", posX=" + this.posX + ", posY=" + this.posY + ", posZ=" + this.posZ + ", texX=" + this.texX + ", texY=" + this.texY + ", penumbraX=" + this.penumbraX + ", penumbraY=" + this.penumbraY + ")";
    }
}
