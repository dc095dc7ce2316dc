/*
 * Animates a page curl from a touch or edge start point toward a target, in normalized view
 * coordinates (x and y in -1..1, y pointing up). startAnimation sets startPoint, targetPoint,
 * direction, startTime and duration. On each frame, updateAnimation interpolates a point and hands
 * it to computeCurl, which wraps curlMesh around a cylinder, fills the shadow strips and flushes
 * the viewer's command buffer. Once the elapsed time passes duration, the next updateAnimation
 * calls resetState, which restores the page layout and clears the touch and gesture state shared
 * with FlickGestureListener. Modes 1 and 2 differ in sweep length and in the curl mesh's draw and
 * blend modes.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import constraintsolver.CommandType;

import java.util.ArrayList;

public final class PageCurlAnimator {
    public static final int OVERLAY_COLOR = Color.argb(230, 255, 255, 255);
    /**
     * Either 1 or 2, always set through setMode; 1 selects overlay blending and halves sweep
     * distances.
     */
    public int mode;
    public float pageRatio;
    public int viewHeight;
    public int viewWidth;
    public final PageCurl pageMesh = new PageCurl(1);
    public final PageCurl leftMesh = new PageCurl(1);
    public final PageCurl rightMesh = new PageCurl(1);
    /**
     * The only mesh that computeCurl reshapes; it is built with 12 where the other three meshes
     * use 1.
     */
    public final PageCurl curlMesh = new PageCurl(12);
    public final PointF touchPoint = new PointF();
    public final PointF touchDirection = new PointF();
    public final PointF startPoint = new PointF();
    public final PointF targetPoint = new PointF();
    public final PointF animPoint = new PointF();
    public final PointF animDirection = new PointF();
    /**
     * The edge side that getEdgeSide reports while mode is 1.
     */
    public int defaultMode = 2;
    public final ViewerCore viewer;
    public final FlickGestureListener gestureState;
    /**
     * Nonzero while a curl animation owns the page; 0 means idle. isAnimating needs it together
     * with startTime and duration.
     */
    public int direction;
    public long startTime;
    public int duration;
    public final ViewerStateController turnChecker;
    /** Share of the page a released drag must have curled to turn it (PagedSurfaceView.onTouchEvent). */
    public float threshold = 0.5f;

    public PageCurlAnimator(Context context, ViewerCore core, ViewerStateController stateController) {
        this.viewer = core;
        this.turnChecker = stateController;
        this.gestureState = new FlickGestureListener(this, context.getApplicationContext());
        this.leftMesh.drawMode = 1;
        this.leftMesh.rebuildMesh();
        this.rightMesh.drawMode = 2;
        this.rightMesh.rebuildMesh();
        // mode starts at 0, so this call is never skipped, and it ends in resetState after the
        // side meshes are built.
        setMode(1);
    }

    /**
     * Advances one frame: t = elapsed/duration, clamped to 1, and animPoint moves linearly from
     * startPoint to targetPoint. With start x -1, target x 1 and 150 ms elapsed of 300, t is 0.5
     * and x is 0. Once time is up it returns false, first running resetState if direction is still
     * set, so the caller stops requesting frames.
     */
    public final boolean updateAnimation() {
        if (!isAnimating()) {
            if (this.direction != 0) {
                resetState();
            }
            return false;
        }
        float f = (float) (System.currentTimeMillis() - this.startTime);
        int i = this.duration;
        float f2 = f / i;
        if (f2 > 1.0f) {
            f2 = 1.0f;
        }
        PointF start = this.startPoint;
        float f3 = start.x;
        float f4 = (this.targetPoint.x - f3) * f2;
        float f5 = start.y;
        float f6 = ((this.targetPoint.y - f5) * f2) + f5;
        this.animPoint.set(f3 + f4, f6);
        computeCurl(this.animPoint, this.animDirection);
        return true;
    }

    /**
     * Maps view pixels to -1..1: x 0 gives -1 and viewWidth gives 1.
     */
    public final float toNormalizedX(float viewX) {
        return ((viewX * 2.0f) / this.viewWidth) + (-1.0f);
    }

    /**
     * Flips y so the top maps to 1 and the bottom to -1; viewHeight/6 gives about 0.667.
     */
    public final float toNormalizedY(float viewY) {
        return 1.0f - ((viewY * 2.0f) / this.viewHeight);
    }

    public final void updateMesh(PageCurl left, ViewerAdapter leftAdapter, ViewerAdapter rightAdapter) {
        // Skips drawing when neither an animation nor a gesture is active.
        if (this.direction == 0 && this.gestureState.lastDirection == 0) {
            return;
        }
        left.drawPage(leftAdapter, rightAdapter);
    }

    /**
     * Returns how far the curl has travelled, using the gesture direction if set and otherwise the
     * animation's. For ordinal 2 it is the distance of touch x from -1; for ordinal 3 it is the
     * distance from 1. Mode 1 halves it, since the full width spans 2. Touch x 0 gives 0.5 in mode
     * 1 and 1 in mode 2. It is 0 when idle.
     */
    public final float getCurlOffset() {
        int dir = this.gestureState.lastDirection;
        if (dir == 0) {
            dir = this.direction;
        }
        if (dir == 0) {
            return 0.0f;
        }
        int ordinal = CommandType.ordinal(dir);
        if (ordinal == 2) {
            if (this.mode == 1) {
                return (this.touchPoint.x + 1.0f) / 2.0f;
            }
            return this.touchPoint.x + 1.0f;
        } else if (ordinal == 3) {
            if (this.mode == 1) {
                return -((this.touchPoint.x - 1.0f) / 2.0f);
            }
            return -(this.touchPoint.x - 1.0f);
        } else {
            throw new IllegalStateException("direction=".concat(String.valueOf(dir)));
        }
    }

    public final int getEdgeSide() {
        if (this.mode == 1) {
            return this.defaultMode;
        }
        // In mode 2 the side comes from curlMesh.drawMode as tryStartCurl set it: ordinal 0 gives
        // 1, ordinal 1 gives 2, and anything else throws.
        int ordinal = CommandType.ordinal(this.curlMesh.drawMode);
        if (ordinal == 0) {
            return 1;
        }
        if (ordinal == 1) {
            return 2;
        }
        throw new IllegalStateException();
    }

    public final boolean isAnimating() {
        return this.direction != 0 && this.startTime != 0 && this.duration != 0 && System.currentTimeMillis() - this.startTime < ((long) this.duration);
    }

    /**
     * Checks whether a curl may start in dir. The turn must be allowed for this trigger, and the
     * navigator's transition must be CURL. For triggers 1 and 3 it also notifies the view,
     * depending on reading direction and two core flags. It then requires dir 3 or 4 with room to
     * scroll that way, centers the page and, in mode 2, sets curlMesh to the side matching dir.
     */
    public final boolean tryStartCurl(int dir, int trigger) {
        ViewerStateController stateController = this.turnChecker;
        PagedSurfaceView view = stateController.core;
        if (stateController.isPageTurnAllowed(trigger)) {
            PageNavigator layout = view.pageNavigator;
            ViewerCore core = view.core;
            if (layout.getEffectiveTransition() == PageTurnAnimation.CURL) {
                boolean isPrev = dir == 3;
                boolean isNext = dir == 4;
                if (trigger == 3 || trigger == 1) {
                    core.checkNotDestroyed();
                    // The branches are exclusive, so at most one notification is sent per call.
                    if (!core.flagBit7 && ((isPrev && !core.isRightToLeft()) || (isNext && core.isRightToLeft()))) {
                        view.notifyMovingBlockCleared(true);
                    } else {
                        core.checkNotDestroyed();
                        if (!core.flagBit6 && ((isPrev && core.isRightToLeft()) || (isNext && !core.isRightToLeft()))) {
                            view.notifyMovingBlockRequested(true);
                        }
                    }
                }
                // Any dir other than 3 or 4 falls through to false.
                if ((isPrev || isNext) && (!isPrev || layout.canScrollPrevHorizontal()) && (!isNext || layout.canScrollNextHorizontal())) {
                    layout.layoutCenterPage();
                    if (this.mode == 2) {
                        this.curlMesh.drawMode = dir == 3 ? 1 : 2;
                        this.curlMesh.rebuildMesh();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public final void resetState() {
        // The layout is restored before the fields are zeroed because this guard reads them.
        // Clearing then happens on every call, so calling this when idle only rebuilds curlMesh
        // and clears the fields.
        if (this.direction != 0 || this.gestureState.lastDirection != 0) {
            PagedSurfaceView view = this.turnChecker.core;
            PageLayout layoutManager = view.layoutManager;
            PageNavigator layout = view.pageNavigator;
            // Layout mode 1 in slide mode and 2 otherwise, replacing the 3 or 4 that
            // startAnimation may have set.
            layoutManager.setLayoutMode(layout.isSlideMode() ? 1 : 2);
            layout.layoutFirstPage();
            layout.layoutThirdPage();
            layout.syncState();
            view.runPendingAction();
        }
        this.direction = 0;
        this.startTime = 0L;
        this.duration = 0;
        this.touchPoint.set(0.0f, 0.0f);
        this.touchDirection.set(0.0f, 0.0f);
        this.curlMesh.rebuildMesh();
        this.gestureState.lastDirection = 0;
        this.gestureState.lockedAxis = null;
        this.gestureState.active = false;
    }

    /**
     * Passing the current mode returns without a reset. Mode 1 fixes curlMesh at draw mode 3 with
     * the translucent white overlay. Mode 2 drops the blend and leaves tryStartCurl to choose the
     * draw mode on each turn.
     */
    public final void setMode(int mode) {
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;
        PageCurl curl = this.curlMesh;
        if (mode == 1) {
            curl.drawMode = 3;
            curl.rebuildMesh();
            curl.blendMode = OVERLAY_COLOR;
        } else {
            curl.blendMode = 0;
        }
        resetState();
    }

    /**
     * duration is the time for a full sweep and is scaled below by the distance left. Returns
     * false without changes when already animating, or when the turn is refused and neither an
     * active gesture nor tryStartCurl supplies one.
     */
    public final boolean startAnimation(int dir, int duration, int trigger, boolean fetchPages) {
        int layoutMode;
        if (duration < 1) {
            throw new IllegalArgumentException("duration=" + duration);
        }
        if (isAnimating()) {
            return false;
        }
        ViewerStateController stateController = this.turnChecker;
        boolean allowed = stateController.isPageTurnAllowed(trigger);
        PagedSurfaceView view = stateController.core;
        if (!allowed || (!(this.gestureState.active && this.gestureState.lastDirection != 0) && !tryStartCurl(dir, trigger))) {
            return false;
        }
        this.direction = dir;
        this.startTime = System.currentTimeMillis();
        PointF start = this.startPoint;
        // A requested turn in a direction other than the gesture's starts one sixth down the view,
        // at the left edge for dir 3 and at the right edge otherwise. In every other case the curl
        // continues from the last touch.
        if (fetchPages && dir != this.gestureState.lastDirection) {
            start.set(toNormalizedX(dir == 3 ? 0.0f : this.viewWidth), toNormalizedY(this.viewHeight / 6.0f));
        } else {
            start.set(this.touchPoint.x, this.touchPoint.y);
        }
        PointF target = this.targetPoint;
        // Mode 2 targets depend on the curling side. Side 2 ends at 0 for dir 4 and at 1
        // otherwise; the other side ends at -1 for dir 4 and at 0 otherwise. target.y keeps its
        // previous value. Mode 1 sweeps to the far edge at the start's height.
        if (this.mode == 2) {
            float targetX = 0.0f;
            if (getEdgeSide() == 2) {
                if (dir != 4) {
                    targetX = 1.0f;
                }
                target.set(targetX, target.y);
            } else {
                if (dir == 4) {
                    targetX = -1.0f;
                }
                target.set(targetX, target.y);
            }
        } else {
            target.set(toNormalizedX(dir == 3 ? this.viewWidth : 0.0f), start.y);
        }
        // Without a live gesture, the curl direction is a small upward tilt.
        if (this.gestureState.active && this.gestureState.lastDirection != 0) {
            this.animDirection.set(this.touchDirection.x, this.touchDirection.y);
        } else {
            this.animDirection.set(0.0f, 0.03f);
        }
        // Recomputed from the motion (3 when moving left) and used only for choosing the end point
        // below.
        int direction = start.x > target.x ? 3 : 4;
        // Normalized x where the sweep ends; the duration scales with the remaining distance
        int end = -1;
        // Example: in mode 1, a start at x 0 moving right ends at 1, giving distance 1, halved to
        // 0.5, so a 400 ms request lasts 200 ms; a start at -1 gets the full 400 ms.
        if (this.mode != 1) {
            if (getEdgeSide() == 2) {
                end = direction == 4 ? 1 : 0;
            } else if (direction == 4) {
                end = 0;
            }
        } else if (direction == 4) {
            end = 1;
        }
        double distance = end - start.x;
        this.duration = (int) (Math.abs(this.mode == 1 ? distance / 2.0d : distance) * duration);
        // When pages must be fetched, a missing core flag cancels the turn through resetState.
        // Otherwise the core gets the pair layout, and the layout manager gets mode 4 for dir 3
        // and mode 3 otherwise.
        if (fetchPages) {
            ViewerCore core = view.core;
            int ordinal = CommandType.ordinal(dir);
            if (ordinal == 2) {
                core.checkNotDestroyed();
                if (!core.flagBit14) {
                    resetState();
                    return false;
                }
                core.setRightPairLayout();
                if (dir == 3) {
                    layoutMode = 4;
                } else {
                    layoutMode = 3;
                }
                view.layoutManager.setLayoutMode(layoutMode);
            } else if (ordinal == 3) {
                core.checkNotDestroyed();
                if (!core.flagBit15) {
                    resetState();
                    return false;
                }
                core.setLeftPairLayout();
                if (dir == 3) {
                    layoutMode = 4;
                } else {
                    layoutMode = 3;
                }
                view.layoutManager.setLayoutMode(layoutMode);
            } else {
                throw new IllegalArgumentException("direction=".concat(String.valueOf(dir)));
            }
        }
        // Draws the first frame at once, then clears the gesture so later frames follow the
        // animation rather than the finger.
        updateAnimation();
        this.gestureState.lastDirection = 0;
        this.gestureState.lockedAxis = null;
        this.gestureState.active = false;
        view.postInvalidateOnAnimation();
        return true;
    }

    /**
     * Reshapes curlMesh for a fold through target that travels along curlDirection. x values are
     * multiplied by the page aspect so the cylinder stays round in page units. The touch point and
     * direction are stored first so that getCurlOffset and later animations can read them.
     */
    public final void computeCurl(PointF target, PointF curlDirection) {
        this.touchPoint.set(target.x, target.y);
        this.touchDirection.set(curlDirection.x, curlDirection.y);
        int side = getEdgeSide();
        PageCurl curl = this.curlMesh;
        float aspect = (float) curl.pageWidth / curl.pageHeight;
        float originX = target.x * aspect;
        float originY = target.y;
        float dirX = curlDirection.x * aspect;
        float dirY = curlDirection.y;
        RectF bounds = curl.bounds;
        // Clamp the curl origin to the page; the y axis points up, so bottom lies below top
        if (originX < bounds.left) {
            originX = bounds.left;
        } else if (originX > bounds.right) {
            originX = bounds.right;
        }
        if (originY > bounds.top) {
            originY = bounds.top;
        } else {
            // The 1e-6 margin keeps the origin strictly above the bottom edge.
            float minY = bounds.bottom + 1.0E-6f;
            if (originY < minY) {
                originY = minY;
            }
        }
        double curlRadius;
        // On sides other than 2, the curl radius is 0.1333 left of center and shrinks linearly to
        // 0 at the right edge, with a floor of 0.025 unless drawMode is 3. With bounds -1..1,
        // originX 0.5 gives 0.0667, and 0.9 gives 0.0133, which is raised to 0.025.
        if (side != 2) {
            if (originX > bounds.centerX()) {
                float right = bounds.right;
                curlRadius = ((right - originX) / (right - bounds.centerX())) * 0.13333333333333333d;
                if (curl.drawMode != 3 && curlRadius < 0.02500000037252903d) {
                    curlRadius = 0.02500000037252903d;
                }
            } else {
                curlRadius = 0.13333333333333333d;
            }
            // dirX is kept positive so the curl always has a component toward this side's edge and
            // is never vertical.
            if (dirX < 1.0E-6f) {
                dirX = 1.0E-6f;
            }
            // hit is originY + offset*dirX/dirY at the right edge. When it passes top with dirY <
            // 0, or bottom with dirY > 0, the direction is rebuilt from the origin's distances to
            // that edge and to top or bottom.
            if (dirY != 0.0f) {
                float edge = bounds.right;
                float offset = originX - edge;
                float hit = offset * dirX / dirY + originY;
                if (dirY < 0.0f && hit < bounds.top) {
                    dirX = bounds.top - originY;
                    dirY = offset;
                } else if (dirY > 0.0f && hit > bounds.bottom) {
                    dirX = originY - bounds.bottom;
                    dirY = edge - originX;
                }
            }
        } else {
            // Side 2 mirrors the branch above against the left edge, keeping dirX negative.
            if (originX < bounds.centerX()) {
                float left = bounds.left;
                curlRadius = ((left - originX) / (left - bounds.centerX())) * 0.13333333333333333d;
                if (curl.drawMode != 3 && curlRadius < 0.02500000037252903d) {
                    curlRadius = 0.02500000037252903d;
                }
            } else {
                curlRadius = 0.13333333333333333d;
            }
            if (dirX > -1.0E-6f) {
                dirX = -1.0E-6f;
            }
            if (dirY != 0.0f) {
                float edge = bounds.left;
                float offset = originX - edge;
                float hit = offset * dirX / dirY + originY;
                if (dirY < 0.0f && hit < bounds.top) {
                    dirX = originY - bounds.top;
                    dirY = edge - originX;
                } else if (dirY > 0.0f && hit > bounds.bottom) {
                    dirX = bounds.bottom - originY;
                    dirY = offset;
                }
            }
        }
        double vecX = dirX;
        double vecY = dirY;
        // A zero direction vector leaves the page flat through rebuildMesh.
        if (Math.hypot(vecX, vecY) != 0.0d) {
            int curveSize = curl.maxCurlSplits;
            CurlShadowStrip curlShadowStrip = curl.splitter;
            ArrayList<Double> splitPositions = curl.splitPoints;
            ArrayList<CurlVertex> clipped = curl.clippedVertices;
            ArrayList<CurlVertex> polygon = curl.polygonPoints;
            ArrayList<CurlVertex> sorted = curl.curveVertices;
            if (curl.mesh != null) {
                ArrayList<CurlVertex> frontShadow = curlShadowStrip.vertices;
                ArrayList<CurlVertex> backShadow = curlShadowStrip.edgeVertices;
                frontShadow.clear();
                backShadow.clear();
                // angle equals -atan2(dirY, dirX), so rotating by -angle below turns the curl
                // direction onto +x. It is kept about 1e-6 away from 0 and from π so the frame
                // never degenerates.
                double angle = Math.acos(vecX / Math.hypot(vecX, vecY));
                if (dirY > 0.0f) {
                    angle = -angle;
                }
                if (Math.abs(angle) < 9.999999974752427E-7d) {
                    angle = 9.999999974752427E-7d;
                } else if (Math.abs(angle) > 3.1415916535897956d) {
                    angle = 3.1415916535897956d;
                }
                curl.drawnCount = 0;
                sorted.clear();
                // Move the four corners into the curl's frame and sort them by x, then y, descending
                for (int n = 0; n < 4; n++) {
                    CurlVertex corner = new CurlVertex(curl.vertices[n]);
                    corner.posX += -originX;
                    corner.posY += -originY;
                    corner.rotate(-angle);
                    int index;
                    for (index = 0; index < sorted.size(); index++) {
                        CurlVertex other = sorted.get(index);
                        if (corner.posX > other.posX || (corner.posX == other.posX && corner.posY > other.posY)) {
                            break;
                        }
                    }
                    sorted.add(index, corner);
                }
                // The edge list indexes the sorted corners, and by default corner 0 meets corners
                // 1 and 2. If corner 2 lies farther from corner 0 than corner 3 does, then 2 is
                // the diagonal and the edges become 0-1, 0-3, 1-2 and 2-3.
                int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {2, 3}};
                CurlVertex first = sorted.get(0);
                CurlVertex third = sorted.get(2);
                CurlVertex fourth = sorted.get(3);
                if (Math.hypot(first.posX - third.posX, first.posY - third.posY) > Math.hypot(first.posX - fourth.posX, first.posY - fourth.posY)) {
                    edges[1][1] = 3;
                    edges[2][1] = 2;
                }
                curl.polygonCount = 0;
                // Half a circumference, which is the flat length that wraps onto the cylinder.
                // Split positions run from 0 to -arcLength in curveSize-1 equal steps, plus one
                // more past the farthest corner. With curveSize 4 and radius 0.1, they are 0,
                // -0.105, -0.209, -0.314 and min x - 1.
                double arcLength = curlRadius * Math.PI;
                splitPositions.clear();
                if (curveSize > 0) {
                    splitPositions.add(0.0d);
                }
                for (int n = 1; n < curveSize; n++) {
                    splitPositions.add(-arcLength * n / (curveSize - 1));
                }
                splitPositions.add(sorted.get(3).posX - 1.0d);
                // previous starts past the largest x, so the first slab covers everything at x ≥
                // 0.
                double previous = sorted.get(0).posX + 1.0d;
                // Cut the page into strips along the split positions and bend each strip around the curl cylinder
                for (int split = 0; split < splitPositions.size(); split++) {
                    double position = splitPositions.get(split);
                    int count = sorted.size();
                    // Each corner inside the slab is added together with the edge crossings at its
                    // own x, which are read back from clippedVertices, ordered so the higher y
                    // comes first.
                    for (int n = 0; n < count; n++) {
                        CurlVertex vertex = sorted.get(n);
                        double x = vertex.posX;
                        if (x < position || x > previous) {
                            continue;
                        }
                        curl.clipAtEdge(edges, x);
                        if (clipped.size() == 1 && clipped.get(0).posY > vertex.posY) {
                            polygon.addAll(clipped);
                            polygon.add(new CurlVertex(vertex));
                        } else if (clipped.size() <= 1) {
                            polygon.add(new CurlVertex(vertex));
                            polygon.addAll(clipped);
                        }
                    }
                    // Crossings at the slab's lower boundary close the polygon, again with the
                    // higher y first.
                    curl.clipAtEdge(edges, position);
                    if (clipped.size() == 2) {
                        CurlVertex clipA = clipped.get(0);
                        CurlVertex clipB = clipped.get(1);
                        if (clipA.posY < clipB.posY) {
                            polygon.add(clipB);
                            polygon.add(clipA);
                        } else {
                            polygon.add(clipA);
                            polygon.add(clipB);
                        }
                    }
                    int polygonSize = polygon.size();
                    for (int n = 0; n < polygonSize; n++) {
                        CurlVertex vertex = polygon.get(n);
                        int before = curl.polygonCount;
                        // Slab 0 stays flat and counts as front-facing.
                        if (split == 0) {
                            curl.polygonCount = before + 1;
                        } else if (split != splitPositions.size() - 1 && arcLength != 0.0d) {
                            // Middle slabs wrap onto the cylinder: theta runs from 0 to -π across
                            // the arc, lifting z from 0 to 2r. At x = -arcLength/2, theta is -π/2,
                            // posX is -r, posZ is r (not counted as front) and colorFactor is 0.1.
                            double theta = vertex.posX * Math.PI / arcLength;
                            vertex.posX = Math.sin(theta) * curlRadius;
                            vertex.posZ = curlRadius - Math.cos(theta) * curlRadius;
                            vertex.penumbraX *= Math.cos(theta);
                            vertex.colorFactor = Math.sqrt(Math.sin(theta) + 1.0d) * 0.9d + 0.1d;
                            curl.polygonCount += vertex.posZ < curlRadius ? 1 : 0;
                        } else {
                            // The last slab lies flat on top at height 2r, mirrored back so that x
                            // = -arcLength lands at 0, and its penumbra flips.
                            vertex.posX = -(arcLength + vertex.posX);
                            vertex.posZ = curlRadius * 2.0d;
                            vertex.penumbraX = -vertex.penumbraX;
                        }
                        // polygonCount grows only for front-facing vertices. An unchanged count
                        // marks the back side, whose texture is mirrored unless drawMode is 3.
                        if (before == curl.polygonCount && curl.drawMode != 3) {
                            vertex.texX = 1.0d - vertex.texX;
                        }
                        // Undoes the frame change: rotates back, then translates onto the page.
                        vertex.rotate(angle);
                        vertex.posX += originX;
                        vertex.posY += originY;
                        curl.drawVertex(vertex);
                        double depth = vertex.posZ;
                        // Vertices on the lower half of the cylinder cast the fold shadow, pushed
                        // against the curl direction by z/2 with strength z/r.
                        if (depth > 0.0d && depth <= curlRadius) {
                            double length = Math.hypot(vecX, vecY);
                            CurlVertex shade = new CurlVertex();
                            shade.posX = vertex.posX;
                            shade.posY = vertex.posY;
                            shade.posZ = vertex.posZ;
                            double half = vertex.posZ / 2.0d;
                            shade.penumbraX = -dirX * half / length;
                            shade.penumbraY = half * -dirY / length;
                            shade.color = curlShadowStrip.getShadowColor(vertex.posZ / curlRadius);
                            // Inserting at (size+1)/2 fills the list from the middle: vertices a,
                            // b, c, d end up as a, c, d, b.
                            backShadow.add((backShadow.size() + 1) / 2, shade);
                        }
                        // Vertices above the cylinder's middle cast the forward shadow along their
                        // own penumbra, scaled by (z - r)/3, with strength (z - r)/(2r), which
                        // reaches 0.5 at the top.
                        if (vertex.posZ > curlRadius) {
                            CurlVertex shade = new CurlVertex();
                            shade.posX = vertex.posX;
                            shade.posY = vertex.posY;
                            shade.posZ = vertex.posZ;
                            double overhang = vertex.posZ - curlRadius;
                            double scale = overhang / 3.0d;
                            shade.penumbraX = vertex.penumbraX * scale;
                            shade.penumbraY = scale * vertex.penumbraY;
                            shade.color = curlShadowStrip.getShadowColor(overhang / (curlRadius * 2.0d));
                            frontShadow.add((frontShadow.size() + 1) / 2, shade);
                        }
                    }
                    polygon.clear();
                    previous = position;
                }
                curl.mesh.upload();
                // The strips are refilled from index 0 only when both exist; otherwise the shadow
                // lists are built but not appended.
                if (curlShadowStrip.frontStrip != null && curlShadowStrip.backStrip != null) {
                    curlShadowStrip.frontIndex = 0;
                    curlShadowStrip.backIndex = 0;
                    int size = frontShadow.size();
                    for (int n = 0; n < size; n++) {
                        curlShadowStrip.appendVertex(curlShadowStrip.frontStrip, frontShadow.get(n));
                    }
                    int size2 = backShadow.size();
                    for (int n = 0; n < size2; n++) {
                        curlShadowStrip.appendVertex(curlShadowStrip.backStrip, backShadow.get(n));
                    }
                    curlShadowStrip.frontStrip.upload();
                    curlShadowStrip.backStrip.upload();
                }
            }
        } else {
            curl.rebuildMesh();
        }
        // Reached on both the curled and the flat paths.
        ViewerCore viewerCore = this.turnChecker.core.core;
        viewerCore.sendFlush();
        viewerCore.flushCommandBuffer();
    }
}
