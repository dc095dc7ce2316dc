/*
 * Static wrappers that each forward one call to a platform API: expedited jobs, surface
 * transactions, rounded window corners, font building, text shaping and ContentInfo builders. None
 * keeps state, and the arguments pass through unchanged.
 */
package app.platform;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.net.Uri;
import android.os.Bundle;
import android.view.AttachedSurfaceControl;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class PlatformCompat {
    public static void setExpeditedJob(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static void applyTransactionOnDraw(AttachedSurfaceControl control, SurfaceControl.Transaction transaction) {
        control.applyTransactionOnDraw(transaction);
    }

    public static RoundedCorner getTopLeftCorner(WindowInsets insets) {
        // Positions 0 to 3 are the RoundedCorner constants for top-left, top-right, bottom-right
        // and bottom-left; the platform returns null when no corner is reported there.
        return insets.getRoundedCorner(0);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(1);
    }

    public static RoundedCorner getBottomRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(2);
    }

    public static RoundedCorner getBottomLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(3);
    }

    public static Font.Builder createFontBuilder(Font font) {
        return new Font.Builder(font);
    }

    /**
     * Reads the font of glyph 0 only, so it suits single-character runs such as the one from
     * shapeSpaceGlyphs.
     */
    public static Font getGlyphFont(PositionedGlyphs glyphs) {
        return glyphs.getFont(0);
    }

    public static PositionedGlyphs shapeSpaceGlyphs(Paint paint) {
        // Shapes one space (range and context both 0 to 1) left-to-right at origin 0,0, so the
        // result shows which font the paint resolves for that character.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    /**
     * The builder methods below each set one property on the same builder, and callers chain them
     * before building.
     */
    public static ContentInfo.Builder createContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
