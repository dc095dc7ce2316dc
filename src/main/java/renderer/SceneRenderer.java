/*
 * Holds the model, projection and view matrices plus draw state, and issues GLES20 draws with one
 * of the ShaderProgram variants stored in programs, keyed by which of texture and vertex color are
 * on. selectProgram only looks up variants already put in the map; it creates none and throws when
 * the current combination is absent. A draw goes: set the flags and call selectProgram, build the
 * model matrix with resetTransform, translate and scale, then call drawBuffer, which composes the
 * MVP matrix, uploads colors and texture settings, draws and unbinds. Every vertex buffer must use
 * one 24-byte layout.
 */
package renderer;

import ui.input.GlBufferHolder;

import tiles.Size;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * 2D图形渲染器
 * 负责管理模型，视图及投影矩阵，并使用 OpenGL ES 着色器程序绘制顶点缓冲。
 */
public final class SceneRenderer {

    // --- OpenGL Shader Program Fields ---
    // 使用 EnumSet 的 Map 来管理着色器程序变体
    public final HashMap<EnumSet<ShaderFeature>, ShaderProgram> programs = new HashMap<>();
    /**
     * While null, drawBuffer returns without drawing.
     */
    public ShaderProgram currentProgram;
    public Size size;

    // --- 渲染状态字段 ---
    // 使用 Matrix 类进行矩阵计算
    public final float[] transformMatrix = new float[16]; // 模型矩阵 (变换)
    public final float[] projectionMatrix = new float[16]; // 投影矩阵
    public final float[] viewMatrix = new float[16]; // 视图矩阵
    /**
     * Scratch output, overwritten by each drawBuffer call.
     */
    public final float[] mvpMatrix = new float[16]; // 计算得出的 MVP 矩阵
    /**
     * Column-major 3x3, rebuilt from textureRect on each textured draw.
     */
    public final float[] texMatrix = new float[9]; // 用于纹理 UVs 变换的 3x3 矩阵

    /**
     * The sub-area of the texture in UV space that a quad's 0..1 coordinates map to.
     */
    public final RectF textureRect = new RectF(0, 0, 1, 1); // UVs 变换矩形

    public int fillColor = Color.BLACK; // 填充色
    /**
     * Sent to uMultiplyColor as four 0..1 floats in every draw.
     */
    public int color = Color.WHITE;     // 乘色 (Multiply Color) - 对应着色器 uMultiplyColor
    /**
     * Changing either flag takes effect only after selectProgram; disableTexture does that itself,
     * other writers must call it.
     */
    public boolean vertexColorEnabled = false; // 是否使用顶点颜色
    public boolean textureEnabled = false; // 是否使用纹理
    public int textureId = 0;              // 当前绑定的纹理 ID

    public final int cellWidth;  // 单元格宽度
    public final int cellHeight; // 单元格高度
    
    /**
     * 渲染器构造方法 (OpenGL ES 版本)
     */
    public SceneRenderer() {
        this.cellWidth = 1;
        this.cellHeight = 1;
        // 初始化矩阵
        Matrix.setIdentityM(transformMatrix, 0); // 模型矩阵初始为单位阵
        Matrix.setIdentityM(projectionMatrix, 0); // 投影矩阵初始为单位阵
        Matrix.setIdentityM(viewMatrix, 0);       // 视图矩阵初始为单位阵
        Matrix.setIdentityM(mvpMatrix, 0);        // MVP 矩阵初始为单位阵
        loadIdentity3x3(texMatrix);              // 纹理矩阵初始为单位阵
    }    
    
    /**
     * 禁用纹理，重置纹理坐标变换为单位阵，并切换着色器程序。
     */
    public final void disableTexture()
    {
        // Does nothing when texture is already off, so no program switch happens.
        if (this.textureEnabled)
        {
            this.textureEnabled = false;
            this.textureId = 0; // 重置为无效纹理 ID
            this.textureRect.set(0.0f, 0.0f, 1.0f, 1.0f); // 重置UV变换
			// Picks the variant without TEXTURE, throwing if programs holds none for the remaining
			// flags.
			this.selectProgram();
        }
    } // End of disableTexture
    /**
     * 渲染网格部件
     */
    public final void drawBuffer(int glPrimType, GlBufferHolder vbo, GlBufferHolder ibo, int vertexCount) {
        if (currentProgram == null) return;

        // A null bufferName means the buffer was never created or has been destroyed.
        int[] vboIds = (int[]) vbo.bufferName;
        if (vboIds == null) {
            throw new IllegalStateException("Buffer not initialized or destroyed.");
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[0]);
        // Locations are -1 for attributes the active variant does not declare, so those are left
        // alone.
        if (currentProgram.positionLocation != -1) {
            GLES20.glEnableVertexAttribArray(currentProgram.positionLocation);
            // Each vertex takes 24 bytes: three position floats at offset 0 (12 bytes), two UV
            // floats at 12 (8 bytes) and four color bytes at 20.
            GLES20.glVertexAttribPointer(currentProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 24, 0);
        }
        
        if (currentProgram.texCoordLocation != -1) {
            GLES20.glEnableVertexAttribArray(currentProgram.texCoordLocation);
            GLES20.glVertexAttribPointer(currentProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 24, 12);
        }
        if (currentProgram.colorLocation != -1) {
            GLES20.glEnableVertexAttribArray(currentProgram.colorLocation);
            // Normalized, so color bytes 0..255 reach the shader as 0..1.
            GLES20.glVertexAttribPointer(currentProgram.colorLocation, 4, GLES20.GL_UNSIGNED_BYTE, true, 24, 20);
        }
        if (ibo != null) {
            int[] iboIds = (int[]) ibo.bufferName;
            if (iboIds == null) {
                throw new IllegalStateException("Buffer not initialized or destroyed.");
            }
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, iboIds[0]);
        }

        // 计算 MVP 矩阵: viewMatrix * projectionMatrix * transformMatrix
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, transformMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(currentProgram.mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // 混合色固定为 0 (透明)，乘色取 color
        GLES20.glUniform4f(currentProgram.blendColorLocation, Color.red(0) / 255.0f, Color.green(0) / 255.0f,
                Color.blue(0) / 255.0f, Color.alpha(0) / 255.0f);
        // The blend color above is all zero, so its alpha of 0 makes the shader's mix keep the
        // texel color; only this color tints, e.g. 0x80FF0000 gives (1, 0, 0, about 0.5).
        GLES20.glUniform4f(currentProgram.multiplyColorLocation, Color.red(color) / 255.0f,
                Color.green(color) / 255.0f, Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f);

        // A variant without the sampler skips texture setup even when textureEnabled is set.
        if (textureEnabled && currentProgram.textureLocation != -1) {
            // 由 textureRect 生成 UV 变换矩阵 (缩放 + 平移)
            float width = textureRect.width();
            float height = textureRect.height();
            float left = textureRect.left;
            float top = textureRect.top;
            // In column-major order 0 and 4 hold the scale and 6 and 7 the offset, so textureRect
            // (0.5, 0, 1, 0.5) maps uv (1, 1) to (1, 0.5).
            loadIdentity3x3(texMatrix);
            texMatrix[0] = width;
            texMatrix[4] = height;
            texMatrix[6] = left;
            texMatrix[7] = top;
            GLES20.glUniformMatrix3fv(currentProgram.texCoordMatrixLocation, 1, false, texMatrix, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(currentProgram.textureLocation, 0);
        }

        // 7. 执行绘制
        if (ibo != null) {
            // vertexCount counts indices here, read as unsigned shorts from the start of the bound
            // element buffer.
            GLES20.glDrawElements(glPrimType, vertexCount, GLES20.GL_UNSIGNED_SHORT, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            GLES20.glDrawArrays(glPrimType, 0, vertexCount);
        }

        // 8. 清理状态
        if (currentProgram.positionLocation != -1) GLES20.glDisableVertexAttribArray(currentProgram.positionLocation);
        if (currentProgram.texCoordLocation != -1) GLES20.glDisableVertexAttribArray(currentProgram.texCoordLocation);
        if (currentProgram.colorLocation != -1) GLES20.glDisableVertexAttribArray(currentProgram.colorLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        if (textureEnabled && currentProgram.textureLocation != -1) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    } // End of drawBuffer
    /**
     * 重置模型变换矩阵为默认值。
     * 使用 OpenGL Matrix 方式。
     */
    public final void resetTransform()
    {
		// translate and scale accumulate onto this matrix, so each quad needs a reset first.
		Matrix.setIdentityM(this.transformMatrix, 0);
    } // End of resetTransform
    
    /**
     * 清理所有已创建的着色器程序和相关资源。
     */
    public final void releasePrograms() {
        // Deletes every stored program and shader handle; afterwards selectProgram throws until
        // variants are put back.
        for (ShaderProgram sp : programs.values()) {
             if (sp.program != 0) {
                 GLES20.glDeleteProgram(sp.program);
             }
             if (sp.vertexShader != 0) {
                 GLES20.glDeleteShader(sp.vertexShader);
             }
             if (sp.fragmentShader != 0) {
                 GLES20.glDeleteShader(sp.fragmentShader);
             }
        }
        programs.clear(); // 清空映射表
    }

   /**
     * 缩放当前的模型变换矩阵。
     * @param sx x 方向缩放比例
     * @param sy y 方向缩放比例
     */
    public final void scale(float sx, float sy) {
        Matrix.scaleM(transformMatrix, 0, sx, sy, 1.0f);
    }
    
    /**
     * 根据当前的 textureEnabled 和 vertexColorEnabled 状态选择对应的着色器程序。
     * 使用 EnumSet 方式。
     */
    public final void selectProgram() {
        // EnumSet compares by content, so a freshly built set finds the stored key.
        final EnumSet<ShaderFeature> features = EnumSet.noneOf(ShaderFeature.class);
        if (this.textureEnabled) {
            features.add(ShaderFeature.TEXTURE);
        }
        if (this.vertexColorEnabled) {
            features.add(ShaderFeature.VERTEX_COLOR);
        }

        ShaderProgram program = programs.get(features);
        // Assigned before the null check, so a failed lookup leaves currentProgram null and later
        // draws skipped.
        this.currentProgram = program;

        if (program == null) {
             throw new IllegalStateException("Shader program for features " + features + " not found.");
        }

        GLES20.glUseProgram(program.program);
    }
    /**
     * 移动当前的模型变换矩阵。
     * @param tx x 方向移动像素
     * @param ty y 方向移动像素
     */
    public final void translate(float tx, float ty)
    {
		// Post-multiplied like scale, so a translate before a scale moves the already scaled
		// vertices.
		Matrix.translateM(transformMatrix, 0, tx, ty, 0.0f);
    } // End of translate

    /** 加载 3x3 单位阵到 float 数组 */
    public static void loadIdentity3x3(float[] m) {
         if (m.length != 9) throw new IllegalArgumentException("Matrix must be 3x3 (length 9)");
         Arrays.fill(m, 0.0f);
         m[0] = 1.0f; // m11
         m[4] = 1.0f; // m22
         m[8] = 1.0f; // m33
    }
}
