/*
 * Mutable holder of one spread's current, reflowable and fitting scale factors plus its fitting
 * width, height and spread value; toString prints every field except fittingSpread.
 */
package jp.welvimex.android.mars.core;

public final class SpreadMetrics {
    public float currentScaleFactor;
    public float currentReflowableScaleFactor;
    public float fittingScaleFactor;
    public int fittingWidth;
    public int fittingHeight;
    public int fittingSpread;

    @Override
    public final String toString() {
        return "SpreadMetrics(currentScaleFactor=" + currentScaleFactor + ", currentReflowableScaleFactor=" + currentReflowableScaleFactor + ", fittingScaleFactor=" + fittingScaleFactor + ", fittingWidth=" + fittingWidth + ", fittingHeight=" + fittingHeight + ")";
    }
}
