/*
 * Builds and draws a page mesh with shadow strips for the page-curl effect. attachPage creates the
 * index buffer, the vertex mesh, the overlay painter and two strips from a ViewerCommand, and
 * release destroys them. setSize and rebuildMesh regenerate four corner vertices in a space where
 * y runs from 1 at the top to -1 at the bottom and x is scaled by height. drawPage binds the index
 * array, then draws the back strip, the mesh with region shadows, and the front segment with the
 * front strip.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import constraintsolver.CommandType;
import epub.ShadowOverlay;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PageCurl {

	public final CurlShadowStrip splitter;
	public final int maxCurlSplits;

	public final ShadowOverlay pagePainter = new ShadowOverlay();

	public int blendMode = 0;
	// 1:左側のみ, 2:右側のみ, 3:両側
	public int drawMode = 3;
	public final RectF bounds = new RectF();

	public final ArrayList polygonPoints = new ArrayList<>(7);
	public final ArrayList<CurlVertex> curveVertices = new ArrayList<CurlVertex>(4);
	public final ArrayList<CurlVertex> clippedVertices = new ArrayList<CurlVertex>(2);
	public final ArrayList splitPoints;

	public final CurlVertex[] vertices = new CurlVertex[4];

	public IndexBuffer texture;

	public ChildCommand mesh;
	/**
	 * Next vertex slot that drawVertex writes; rebuildMesh resets it to 0.
	 */
	public int drawnCount;

	public ViewerCommand currentPage;

	public int pageWidth;
	public int pageHeight;

	/**
	 * Vertex count of the current polygon; rebuildMesh sets it to 4.
	 */
	public int polygonCount;

	public PageCurl(int maxCurlSplits) {
		if (maxCurlSplits < 1) {
			throw new IllegalArgumentException("maxCurlSplits is " + maxCurlSplits);
		}
		this.maxCurlSplits = maxCurlSplits;
		// Sizes both the index buffer and the mesh; for example, 1 split gives 8 vertices.
		vertexCount = maxCurlSplits * 2 + 6;
		splitPoints = new ArrayList<>(maxCurlSplits + 2);
		for (int l = 0; l < vertices.length; l++) {
			vertices[l] = new CurlVertex();
		}
		splitter = new CurlShadowStrip(maxCurlSplits);
	}

	/**
	 * Fills clippedVertices, which is emptied first, with one vertex per index pair whose first
	 * end lies strictly right of x = edge and whose second end lies strictly left of it. Pairs
	 * facing the other way, or touching the edge, are skipped.
	 */
	public final void clipAtEdge(final int[][] edges, final double edge) {
		final ArrayList<CurlVertex> result = clippedVertices;
		result.clear();
		for (final int[] edgeSegment : edges) {
			final CurlVertex a = curveVertices.get(edgeSegment[0]);
			final CurlVertex b = curveVertices.get(edgeSegment[1]);
			if (!(a.posX > edge) || !(b.posX < edge)) {
				continue;
			}
			final CurlVertex interpolated = new CurlVertex(b);
			interpolated.posX = edge;
			// Linear interpolation from b toward a. Example: a.posX 1, b.posX -1 and edge 0 give a
			// factor of 0.5, so posY becomes the midpoint; texture and penumbra values use the
			// same factor.
			interpolated.posY += (edge - b.posX) / (a.posX - b.posX) * (a.posY - b.posY);
			interpolated.texX += (edge - b.posX) / (a.posX - b.posX) * (a.texX - b.texX);
			interpolated.texY += (edge - b.posX) / (a.posX - b.posX) * (a.texY - b.texY);
			interpolated.penumbraX += (edge - b.posX) / (a.posX - b.posX)
				* (a.penumbraX - b.penumbraX);
			interpolated.penumbraY += (edge - b.posX) / (a.posX - b.posX)
				* (a.penumbraY - b.penumbraY);
			result.add(interpolated);
		}
	}

	public final void drawVertex(final CurlVertex curlVertex) {
		// The mesh exists only between attachPage and release.
		if (mesh == null) {
			throw new IllegalStateException();
		}
		final float w = pageWidth;
		final float h = pageHeight;
		// X方向も高さ基準の正規化座標として画面中央から変換する
		final float x = (float)(curlVertex.posX * (w / 2D) * h / w + w / 2D);
		// posY 1 maps to 0 (top) and -1 maps to h.
		final float y = (float)(h / 2D - h / 2D * curlVertex.posY);
		final float z = Math.max(1.0f - (float)curlVertex.posZ, 0.0f);
		final float tx = (float)(w * curlVertex.texX);
		final float ty = (float)(h * curlVertex.texY);
		mesh.selectVertex(drawnCount);
		mesh.setPosition(x, y, z);
		mesh.setTexCoord(tx, ty);
		// RGB are scaled by colorFactor while alpha is kept, so a factor below 1 darkens the
		// vertex.
		mesh.setColor(
			Color.argb(
				Color.alpha(curlVertex.color),
				(int)(curlVertex.colorFactor * Color.red(curlVertex.color)),
				(int)(curlVertex.colorFactor * Color.green(curlVertex.color)),
				(int)(curlVertex.colorFactor * Color.blue(curlVertex.color))
			)
		);
		drawnCount++;
	}

	public final int vertexCount;

	public final void drawPage(final ViewerAdapter adapter, final ViewerAdapter adapter2) {
		if (currentPage == null) {
			return;
		}
		if (texture == null) {
			return;
		}

		if (mesh == null) {
			return;
		}

		texture.checkNotDestroyed();
		final ViewerCore core = texture.core;
		ViewerCore.assertMainThread();
		// The index array must be bound before any viewport is written.
		ViewerCore.bindIndexArray(core, core.nativeContext, texture.indices);

		// The back strip is drawn first, and only when it holds indices.
		if (splitter.backStrip != null && splitter.backIndex > 0) {
			final ViewerCommand t = currentPage;
			splitter.backStrip.bind();
			t.resetIdentity();
			t.writeFlush();
			t.setMode(-1);
			t.setOption(0);
			t.setEnabled(true);
			t.writeViewport(0, splitter.backIndex);
		}
		mesh.bind();
		// Binds this adapter's compositor as the texture for the full polygon.
		adapter.commit();
		currentPage.resetIdentity();
		currentPage.setMode(-1);
		currentPage.setOption(0);
		currentPage.setEnabled(false);
		currentPage.writeViewport(0, polygonCount);
		for (final Rect regions : (CopyOnWriteArrayList<Rect>) adapter.getRegions()) {
			// drawMode 1 shades the left side only, 2 the right side only and 3 both.
			if (drawMode == 1 || drawMode == 3) {
				pagePainter.drawShadow(regions, adapter.getOffset(), adapter.getZoom(), true, false);
			}
			if (drawMode == 2 || drawMode == 3) {
				pagePainter.drawShadow(regions, adapter.getOffset(), adapter.getZoom(), false, true);
			}
		}
		if (adapter2 != null) {
			adapter2.commit();
		}
		// Example: polygonCount 4 and drawnCount 4 give offset 2 and 2 segments; max keeps the
		// offset at 0 or more.
		final int frontOffset = Math.max(0, polygonCount - 2);
		final int frontSegments = drawnCount - frontOffset;
		mesh.bind();
		currentPage.resetIdentity();
		currentPage.setMode(-1);
		// Only this front pass uses blendMode as its option.
		currentPage.setOption(blendMode);
		currentPage.setEnabled(true);
		currentPage.writeViewport(frontOffset, frontSegments);
		if (splitter.frontStrip != null && splitter.frontIndex > 0) {
			final ViewerCommand t = currentPage;
			splitter.frontStrip.bind();
			t.resetIdentity();
			t.writeFlush();
			t.setMode(-1);
			t.setOption(0);
			t.setEnabled(true);
			t.writeViewport(0, splitter.frontIndex);
		}
	}

	public final void attachPage(ViewerCommand viewerCommand) {
		currentPage = viewerCommand;
		viewerCommand.checkThread();
		texture = new IndexBuffer((ViewerCore) viewerCommand.owner, vertexCount);
		// Fills the buffer with indices 0..capacity-1 in order.
		for (int i = 0; ; i++) {
			texture.checkNotDestroyed();
			if (i >= texture.capacity) {
				break;
			}
			texture.setIndex(i, i);
		}
		texture.checkNotDestroyed();
		final ViewerCore core = texture.core;
		ViewerCore.assertMainThread();
		// Uploads only when indices changed, then clears the flag so the next attach skips the
		// upload.
		if (texture.dirty) {
			ViewerCore.updateIndexArray(core, texture.indices, core.nativeContext, texture.buffer);
			texture.dirty = false;
		}
		mesh = currentPage.createChild(vertexCount);
		pagePainter.glCanvas = viewerCommand;
		pagePainter.painter = viewerCommand.createChild(4);
		pagePainter.drawBackground();

		final int capacity = splitter.maxPoints;
		// Both strips are sized by the splitter's maximum point count.
		splitter.frontStrip = viewerCommand.createChild(capacity);
		splitter.backStrip = viewerCommand.createChild(capacity);
		// Gives the new mesh its corners at once; before attachPage, rebuildMesh returns early.
		rebuildMesh();
	}

	public final void release() {
		if (mesh != null) {
			mesh.destroy();
			mesh = null;
		}
		if (texture != null) {
			final ViewerCore core = texture.core;
			ViewerCore.assertMainThread();
			// The index array is destroyed only while a native context exists, but the buffer
			// reference is dropped either way.
			if (core.nativeContext != null) {
				final byte[] handle = texture.indices;
				if (handle != null) {
					ViewerCore.destroyIndexArray(core, handle);
					texture.indices = null;
				}
			}
			texture = null;
		}
		// Each resource is nulled after destroy, so a second release skips it.
		final ChildCommand overlayMesh = (ChildCommand) pagePainter.painter;
		if (overlayMesh != null) {
			overlayMesh.destroy();
			pagePainter.painter = null;
		}
		pagePainter.glCanvas = null;
		if (splitter.frontStrip != null) {
			splitter.frontStrip.destroy();
			splitter.frontStrip = null;
		}
		if (splitter.backStrip != null) {
			splitter.backStrip.destroy();
			splitter.backStrip = null;
		}
		currentPage = null;
	}

	public final void setSize(final int w, final int h) {
		pageWidth = w;
		pageHeight = h;
		pagePainter.width = w;
		pagePainter.height = h;
		pagePainter.drawBackground();
		splitter.width = w;
		splitter.height = h;
		// Rewrites the corners for the new aspect ratio; this is skipped until a page is attached.
		rebuildMesh();
	}

	public final void rebuildMesh() {
		if (mesh == null) {
			return;
		}
		// With a zero size the corner positions keep their old values but are still written out.
		if (pageWidth != 0 && pageHeight != 0) {
			// Example: 800 by 1000 gives 0.8, so both halves span x from -0.8 to 0.8.
			final float aspectRatio = pageWidth / (float) pageHeight;
			// Case 0 covers the left half (x from -aspect to 0, texture 0 to 0.5), case 1 the
			// right half, and any other value both.
			switch (CommandType.ordinal(drawMode)) {
				case 0:
					setCurlPositions(-aspectRatio, 0.0D);
					setTexCoords(0.0D, 0.5D);
					break;
				case 1:
					setCurlPositions(0.0D, aspectRatio);
					setTexCoords(0.5D, 1.0D);
					break;
				default:
					setCurlPositions(-aspectRatio, aspectRatio);
					setTexCoords(0.0D, 1.0D);
					break;
			}
			// Each corner's penumbra points diagonally outward with unit components.
			vertices[0].penumbraX = -1.0D;
			vertices[0].penumbraY = 1.0D;
			vertices[1].penumbraX = -1.0D;
			vertices[1].penumbraY = -1.0D;
			vertices[2].penumbraX = 1.0D;
			vertices[2].penumbraY = 1.0D;
			vertices[3].penumbraX = 1.0D;
			vertices[3].penumbraY = -1.0D;
		}
		drawnCount = 0;
		for (final CurlVertex curlVertex : vertices) {
			// Corners go into slots 0..3 in order: top-left, bottom-left, top-right, bottom-right.
			drawVertex(new CurlVertex(curlVertex));
		}
		mesh.upload();
		polygonCount = vertices.length;
		// Empty strips are skipped by drawPage until they are filled again.
		splitter.backIndex = 0;
		splitter.frontIndex = 0;
	}

	public final void setCurlPositions(final double left, final double right) {
		// Top is 1 and bottom is -1 because y grows upward in this space.
		bounds.set((float) left, (float) 1.0d, (float) right, (float) -1.0d);
		vertices[0].posX = left;
		vertices[0].posY = 1.0D;
		vertices[1].posX = left;
		vertices[1].posY = -1.0D;
		vertices[2].posX = right;
		vertices[2].posY = 1.0D;
		vertices[3].posX = right;
		vertices[3].posY = -1.0D;
	}

	public final void setTexCoords(final double left, final double right) {
		vertices[0].texX = left;
		vertices[0].texY = 0.0D;
		vertices[1].texX = left;
		vertices[1].texY = 1.0D;
		vertices[2].texX = right;
		vertices[2].texY = 0.0D;
		vertices[3].texX = right;
		// Texture y is 0 at the top corners and 1 at the bottom ones.
		vertices[3].texY = 1.0D;
	}

}
