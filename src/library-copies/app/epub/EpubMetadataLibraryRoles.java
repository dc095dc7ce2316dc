// Kept out of the build (README): the role of the merged app.epub.EpubMetadata that copies
// Material's ShapeAppearancePathProvider (no-argument constructor, buildPath, intersectsCorner),
// which no app path creates; split out of it unchanged.
package app.epub;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import app.reader.page.MultiCallbackAdapter;
import corner.CornerStyle;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import shape.CornerSet;
import shape.CornerShape;
import shape.CornerTreatment;
import shape.EdgeShape;
import shape.Mask;
import shape.ShadowDrawable;
import shape.Shape;

/**
 * Holds the scratch objects that buildPath and intersectsCorner reuse on every call. The loosely
 * typed fields are cast back to their arrays and paths at each use, so they must keep the types
 * the constructor gives them.
 */
final class EpubMetadataLibraryRoles {
    /**
     * Four corner shapes, one per corner index 0 to 3, rebuilt in local space by each buildPath
     * call.
     */
    public Object entries;
    /**
     * Per-corner transforms (translate to a rect corner, then rotate), set in buildPath's first
     * loop and read again by intersectsCorner.
     */
    public Serializable version;
    /**
     * Per-edge transforms, each starting at the mapped end point of the corner before that edge.
     */
    public Serializable uniqueId;
    public Object title;
    /**
     * Receives edges that overlap a corner; they are kept out of the main outline and merged by
     * union at the end of buildPath.
     */
    public Object subject;
    public Object creator;
    /**
     * A single edge shape shared by all four edges, so it is reset before each one is built.
     */
    public Object language;
    /**
     * Two-float buffers for Matrix.mapPoints: publisher holds the point being mapped and spread
     * holds the start of the next corner.
     */
    public Serializable publisher;
    public Serializable spread;
    /**
     * The current edge in rect coordinates, used only to test it against the neighbouring corners.
     */
    public Object scroll;
    public Object orientation;
    /**
     * When false, buildPath skips both intersection tests and appends every edge straight to the
     * outline; the constructor starts with the tests on.
     */
    public boolean fixedLayout;

    public EpubMetadataLibraryRoles() {
        entries = new CornerShape[4];
        version = new Matrix[4];
        uniqueId = new Matrix[4];
        title = new PointF();
        subject = new Path();
        creator = new Path();
        language = new CornerShape();
        publisher = new float[2];
        spread = new float[2];
        scroll = new Path();
        orientation = new Path();
        fixedLayout = true;

        // Fills every slot; without this the arrays hold nulls and the first buildPath call fails
        // on shapes[i] or a matrix.
        for (int i = 0; i < 4; ++i) {
            ((CornerShape[]) entries)[i] = new CornerShape();
            ((Matrix[]) version)[i] = new Matrix();
            ((Matrix[]) uniqueId)[i] = new Matrix();
        }
    }

    /**
     * Rebuilds path as the outline of rect using the corners and edges from rounder at the given
     * progress. When callback is non-null, it also stores a shadow op for each corner and edge in
     * the callback's ShadowDrawable. The first loop places all corners; the second walks them
     * clockwise and joins each one to the next with an edge.
     */
    public void buildPath(CornerSet rounder, float progress, RectF rect, MultiCallbackAdapter callback, Path path) {
        Matrix[] shapeMatrix1 = (Matrix[]) uniqueId;
        float[] point = (float[]) publisher;
        CornerShape[] shapes = (CornerShape[]) entries;
        Matrix[] shapeMatrix2 = (Matrix[]) version;

        // The caller's path is cleared first, so nothing it held before the call survives.
        path.rewind();
        Path textPath = (Path) subject;
        textPath.rewind();
        Path rectPath = (Path) creator;
        rectPath.rewind();
        rectPath.addRect(rect, Path.Direction.CW);

        // Corners are indexed clockwise starting at the top right.
        for (int i = 0; i < 4; ++i) {
            float angle;
            PointF pt = (PointF) title;

            // Index 1 is bottom right, 2 bottom left, 3 top left and anything else top right,
            // matching the rect corner chosen below.
            Mask sizer = switch (i) {
                case 1 -> rounder.bottomRightSize;
                case 2 -> rounder.bottomLeftSize;
                case 3 -> rounder.topLeftSize;
                default -> rounder.topRightSize;
            };

            CornerStyle shaper = switch (i) {
                case 1 -> rounder.bottomRightCorner;
                case 2 -> rounder.bottomLeftCorner;
                case 3 -> rounder.topLeftCorner;
                default -> rounder.topRightCorner;
            };

            // The corner is built in local space at the size sizer resolves for rect; the matrix
            // below places it.
            shaper.buildCorner(
                    shapes[i],
                    progress,
                    sizer.resolve(rect)
            );

            // Each index turns the corner a further 90 degrees: 0 gives 90, 1 gives 180, 2 gives
            // 270, and 3 wraps to 0.
            angle = ((i + 1) % 4) * 90;
            shapeMatrix2[i].reset();

            switch (i) {
                case 1 -> pt.set(rect.right, rect.bottom);
                case 2 -> pt.set(rect.left, rect.bottom);
                case 3 -> pt.set(rect.left, rect.top);
                default -> pt.set(rect.right, rect.top);
            }

            // Translating and then pre-rotating means points are rotated about the local origin
            // first and only then moved to the rect corner.
            shapeMatrix2[i].setTranslate(pt.x, pt.y);
            shapeMatrix2[i].preRotate(angle);

            CornerShape shape = shapes[i];
            // The corner's end point, mapped into rect space, becomes the origin of the edge that
            // follows it, and the edge keeps the same rotation.
            point[0] = shape.endX;
            point[1] = shape.endY;
            shapeMatrix2[i].mapPoints(point);
            shapeMatrix1[i].reset();
            shapeMatrix1[i].setTranslate(point[0], point[1]);
            shapeMatrix1[i].preRotate(angle);
        }

        // A second loop is needed because edge i reads the matrix of corner i + 1. For index 3
        // that is corner 0, whose matrix the first loop must already have set.
        for (int i = 0; i < 4; ++i) {
            CornerShape shape = shapes[i];
            point[0] = shape.startX;
            point[1] = shape.startY;
            shapeMatrix2[i].mapPoints(point);

            // Only the first corner starts a new contour; each later corner is joined to the
            // previous edge's end by a straight line.
            if (i == 0) {
                path.moveTo(point[0], point[1]);
            } else {
                path.lineTo(point[0], point[1]);
            }

            shapes[i].applyToPath(shapeMatrix2[i], path);

            // Bits 0 to 3 mark corners. The matrix and op list are copied because these objects
            // are reused on the next iteration and the next call.
            if (callback != null) {
                CornerShape corner = shapes[i];
                Matrix matrix = shapeMatrix2[i];
                ShadowDrawable drawable = callback.shadowDrawable;
                BitSet incompatibleOps = drawable.incompatibleOps;
                incompatibleOps.set(i, false);
                Shape[] cornerOps = drawable.cornerOps;
                corner.addConnectingShadow(corner.endShadowAngle);
                Matrix opMatrix = new Matrix(matrix);
                ArrayList list = new ArrayList<>(corner.shadowOps);
                cornerOps[i] = new EdgeShape(list, opMatrix);
            }

            Path tempPath = (Path) scroll;
            CornerShape tempShape = (CornerShape) language;
            int next = (i + 1) % 4;

            CornerShape cur = shapes[i];
            point[0] = cur.endX;
            point[1] = cur.endY;
            shapeMatrix2[i].mapPoints(point);

            CornerShape nextShape = shapes[next];
            float[] nextPoint = (float[]) spread;
            nextPoint[0] = nextShape.startX;
            nextPoint[1] = nextShape.startY;
            shapeMatrix2[next].mapPoints(nextPoint);

            float dx = point[0] - nextPoint[0];
            float dy = point[1] - nextPoint[1];
            // The edge length is the straight distance from this corner's end to the next corner's
            // start; for example, ends at (100, 10) and (100, 90) give 80.
            float edge = (float) Math.hypot(dx, dy);

            // Shortened slightly so the edge never overlaps the next corner.
            float offset = (edge - 0.001f);
            // A gap under 0.001, such as 0.0005, would give a negative length, so it is clamped to
            // 0.
            if (offset < 0.0f) offset = 0.0f;

            CornerShape pivot = shapes[i];
            point[0] = pivot.endX;
            point[1] = pivot.endY;
            shapeMatrix2[i].mapPoints(point);

            // Indexes 1 and 3 are the bottom and top edges, so their distance is measured along x
            // from the rect centre; for example, centre x 100 and end x 190 give 90. Indexes 0 and
            // 2 measure along y.
            float anchorOffset = (i == 1 || i == 3)
                    ? Math.abs(rect.centerX() - point[0])
                    : Math.abs(rect.centerY() - point[1]);

            tempShape.reset(0.0f, 0.0f, 270.0f, 0.0f);

            // Edge i runs from corner i to corner i + 1: right, then bottom, left and top.
            CornerTreatment treatment = switch (i) {
                case 1 -> rounder.bottomEdge;
                case 2 -> rounder.leftEdge;
                case 3 -> rounder.topEdge;
                default -> rounder.rightEdge;
            };

            treatment.buildEdge(offset, anchorOffset, progress, tempShape);
            // The edge is also drawn on its own into tempPath so it can be tested against the
            // neighbouring corners.
            tempPath.reset();
            tempShape.applyToPath(shapeMatrix1[i], tempPath);

            // Edges that cross a corner are drawn separately and merged into the outline afterwards.
            if (!fixedLayout || !treatment.forcesIntersection()
                    && !intersectsCorner(tempPath, i)
                    && !intersectsCorner(tempPath, next)) {
                tempShape.applyToPath(shapeMatrix1[i], path);
            } else {
                tempPath.op(tempPath, rectPath, Path.Op.DIFFERENCE);
                // A diverted edge starts its own contour in textPath at its mapped start point.
                point[0] = tempShape.startX;
                point[1] = tempShape.startY;
                shapeMatrix1[i].mapPoints(point);
                textPath.moveTo(point[0], point[1]);
                tempShape.applyToPath(shapeMatrix1[i], textPath);
            }

            // Edge shadows use bits 4 to 7 and the edge matrix, which is copied for the same
            // reason as the corner ops.
            if (callback != null) {
                Matrix matrix = shapeMatrix1[i];
                ShadowDrawable drawable = callback.shadowDrawable;
                drawable.incompatibleOps.set(i + 4, false);
                Shape[] edgeOps = drawable.edgeOps;
                tempShape.addConnectingShadow(tempShape.endShadowAngle);
                Matrix opMatrix = new Matrix(matrix);
                ArrayList list = new ArrayList<>(tempShape.shadowOps);
                edgeOps[i] = new EdgeShape(list, opMatrix);
            }
        }

        path.close();
        textPath.close();

        // The union only runs when at least one edge was diverted; otherwise textPath stays empty.
        if (!textPath.isEmpty()) {
            path.op(textPath, Path.Op.UNION);
        }
    }

    /**
     * Tests path against the placed outline of the corner at index. It uses the transforms from
     * buildPath's first loop, so it only gives meaningful results after that loop has run.
     */
    public boolean intersectsCorner(Path path, int index) {
        Path tempPath = (Path) orientation;
        tempPath.reset();
        ((CornerShape[]) entries)[index].applyToPath(((Matrix[]) version)[index], tempPath);

        RectF rect = new RectF();
        path.computeBounds(rect, true);
        tempPath.computeBounds(rect, true);

        // path is replaced by its intersection with the corner, so this call changes the caller's
        // path.
        path.op(tempPath, Path.Op.INTERSECT);
        path.computeBounds(rect, true);

        // An intersection whose bounds have positive width and height counts as an overlap; a
        // zero-width or zero-height result does not.
        return !rect.isEmpty() || rect.width() > 1.0f && rect.height() > 1.0f;
    }
}
