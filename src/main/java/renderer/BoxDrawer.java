/*
 * Draws a rectangle's fill, border or both through a SceneRenderer by scaling and translating
 * quadBuffer, used as a unit square, onto each target area: one quad for the fill and four strips
 * for the border. A draw that paints anything leaves the renderer with texture and vertex color
 * off, color set to the last color used and the transform of the last quad.
 */
package renderer;

import ui.input.GlBufferHolder;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * 封装了使用 OpenGL ES 绘制矩形框、填充及边框线的逻辑。
 * 它使用一个共享的单位大小矩形 VBO，通过平移和缩放绘制到目标区域。
 */
public final class BoxDrawer {
    // 基本属性
    public int fillColor = 0;
    public int borderColor = 0;
    /**
     * The border is centered on the rectangle's edges, half of this width outside and half inside.
     */
    public float borderWidth = 1.0f;
    // GL 工具类引用
    public GlBufferHolder quadBuffer;
    public SceneRenderer renderer;

    /**
     * 渲染矩形的填充和/或描边。
     * @param left 左边界 (逻辑坐标)
     * @param top 上边界 (逻辑坐标)
     * @param right 右边界 (逻辑坐标)
     * @param bottom 下边界 (逻辑坐标)
     * @param mode 1 = 仅填充, 2 = 仅描边, 3 = 填充并描边
     */
    public final void drawBox(float left, float top, float right, float bottom, int mode) {
        // With either reference unset, drawBox draws nothing and reports nothing.
        if (renderer == null || quadBuffer == null) return;
		float halfBorderWidth = borderWidth / 2;
		
        // --- 1. 绘制填充 (Fill) ---
        if ((mode == 1 || mode == 3) && fillColor != Color.TRANSPARENT) {
            float fillX = left, fillY = top, fillRight = right, fillBottom = bottom;
            // In mode 3 the fill stops at the border's inner edge, e.g. left 10 with width 4 puts
            // the border at 8..12 and the fill from 12.
            if (mode == 3) {
                // 如果同时描边，调整填充区域以匹配内部
                fillX += halfBorderWidth;
                fillY += halfBorderWidth;
                fillRight -= halfBorderWidth;
                fillBottom -= halfBorderWidth;
            }
            // A box narrower than the border width gives a negative size, e.g. width 3 with border
            // 4 gives 3 - 4 = -1, and the fill is skipped.
            float fillW = fillRight - fillX;
            float fillH = fillBottom - fillY;
            // 仅当填充区域有效时绘制
            if (fillW > 0 && fillH > 0) {
                // 切换到纯色模式（无顶点颜色，无纹理）
                if (renderer.vertexColorEnabled) { renderer.vertexColorEnabled = false; renderer.selectProgram(); }
                renderer.disableTexture();
                // With texture and vertex color off the shader's texel is white, so this color
                // alone sets the output.
                renderer.color = fillColor; // 设置填充颜色 (乘色)
                // 为填充矩形设置变换矩阵并绘制
                renderer.resetTransform();
                // 应用平移和缩放，使通用矩形适应目标区域
                renderer.translate(fillX, fillY);
                // Matrix post-multiplies, so vertices are scaled first and then moved; the
                // square's corner (1,1) lands on (fillRight, fillBottom).
                renderer.scale(fillW, fillH);
                renderer.drawBuffer(GLES20.GL_TRIANGLE_STRIP, quadBuffer, null, 4);
            }
        }
         // --- 2. 绘制描边 (Border) ---
        if ((mode == 2 || mode == 3) && borderColor != Color.TRANSPARENT) {
            // 切换到纯色模式
            if (renderer.vertexColorEnabled) { renderer.vertexColorEnabled = false; renderer.selectProgram(); }
            renderer.disableTexture();
            renderer.color = borderColor; // 设置描边颜色 (乘色)
            // 描边以边界线为中心，向外扩展半个线宽
            float outerX = left - halfBorderWidth;
            float outerY = top - halfBorderWidth;
            float outerRight = right + halfBorderWidth;
            float outerBottom = bottom + halfBorderWidth;
			// Outer size is the box size plus one border width, e.g. left 10, right 30, width 4
			// gives 8..32 and 24.
			float adjustedWidth = outerRight - outerX;
			float adjustedHeight = outerBottom - outerY;
			
			// 确保有效尺寸
			if (adjustedWidth > 0 && adjustedHeight > 0) {
				// 预缩放并为每个侧面绘制
				// 顶部边框
				renderer.resetTransform();
				renderer.translate(outerX, outerY);
				renderer.scale(adjustedWidth, borderWidth);
				renderer.drawBuffer(GLES20.GL_TRIANGLE_STRIP, quadBuffer, null, 4);

				// 底部边框
				renderer.resetTransform();
				renderer.translate(outerX, outerBottom - borderWidth);
				renderer.scale(adjustedWidth, borderWidth);
				renderer.drawBuffer(GLES20.GL_TRIANGLE_STRIP, quadBuffer, null, 4);

				// 左侧边框 (高度要减去上下边框重叠部分)
				float verticalSectionHeight = adjustedHeight - borderWidth * 2;
				// Side strips skip the corners the top and bottom strips already cover, e.g. top
				// 10, bottom 50, width 4 gives outer 8..52 and sides from 12 to 48, 36 tall.
				renderer.resetTransform();
				renderer.translate(outerX, borderWidth + outerY);
				renderer.scale(borderWidth, verticalSectionHeight);
				renderer.drawBuffer(GLES20.GL_TRIANGLE_STRIP, quadBuffer, null, 4);

				// 右侧边框
				renderer.resetTransform();
				renderer.translate(outerRight - borderWidth, outerY + borderWidth);
				renderer.scale(borderWidth, verticalSectionHeight);
				renderer.drawBuffer(GLES20.GL_TRIANGLE_STRIP, quadBuffer, null, 4);
			}
        }
    }
}
