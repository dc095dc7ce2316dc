/*
 * Builds GLSL ES vertex and fragment source text from two flags, compiles both, links them and
 * records the uniform and attribute locations that SceneRenderer.drawBuffer feeds. The fragment
 * color is uMultiplyColor times, when enabled, the vertex color, times the texel or white with its
 * rgb mixed toward uBlendColor by that color's alpha. A compile, create or link failure is logged,
 * the shaders are deleted and the constructor throws, so a built instance always holds a nonzero,
 * linked program.
 */
package renderer;

import tiles.TileLog;

import android.opengl.GLES20;

/**
 * 着色器程序实体
 */
public final class ShaderProgram {
    public final int program;
    /**
     * Each location is -1 when this variant's source does not declare that name.
     */
    public final int positionLocation;
    public final int texCoordLocation;
    public final int mvpMatrixLocation;
    public final int textureLocation;      // 纹理采样器 Uniform 位置 (采样器本身)
    public final int texCoordMatrixLocation;
    public final int colorLocation;        // 顶点颜色 Attribute 位置

    public final int blendColorLocation;  // Uniform for blending color (RGB) & alpha (A)
    public final int multiplyColorLocation; // Uniform for the multiply color (RGBA)

    /**
     * Kept so releasePrograms can delete them along with the program.
     */
    public final int vertexShader;
    public final int fragmentShader;
    
    /**
     * 构造函数，根据指定的特性编译和链接着色器程序。
     *
     * @param hasTexture 是否包含纹理处理代码。
     * @param hasVertexColor 是否包含顶点颜色处理代码。
     */
    public ShaderProgram(boolean hasTexture, boolean hasVertexColor) {
        StringBuilder vsBuilder = new StringBuilder();
        // --- 构建顶点着色器 ---
        vsBuilder.append("uniform mat4 uMVPMatrix;\n");
        vsBuilder.append("attribute vec3 aPosition;\n");
        if (hasTexture) {
            vsBuilder.append("uniform mat3 uTexCoordMatrix;\n");
            vsBuilder.append("attribute vec2 aTexCoord;\n");
            vsBuilder.append("varying vec2 vTexCoord;\n");
        }
        if (hasVertexColor) {
            vsBuilder.append("attribute vec4 aColor;\n");
            vsBuilder.append("varying vec4 vColor;\n");
        }
        vsBuilder.append("void main() {\n");
        if (hasTexture) {
            // UVs are extended to (u, v, 1) so the matrix's third column adds an offset, e.g.
            // scale 0.5 and offset 0.5 map u 0 to 0.5.
            vsBuilder.append("  vTexCoord = (uTexCoordMatrix * vec3(aTexCoord, 1.0)).xy;\n");
        }
        if (hasVertexColor) {
            vsBuilder.append("  vColor = aColor;\n");
        }
        vsBuilder.append("  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n");
        vsBuilder.append("}\n");
        String vertexShaderCode = vsBuilder.toString();
        // compileShader returns 0 on failure; linking is only tried when both shaders are nonzero.
        this.vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);

        // --- 构建片段着色器 ---
        StringBuilder fsBuilder = new StringBuilder();
        // GLSL ES fragment shaders have no default float precision, so one must be declared.
        fsBuilder.append("precision mediump float;\n");
        fsBuilder.append("uniform vec4 uBlendColor;\n");
         fsBuilder.append("uniform vec4 uMultiplyColor;\n");
        if (hasTexture) {
            fsBuilder.append("varying vec2 vTexCoord;\n");
            fsBuilder.append("uniform sampler2D sTexture;\n");
        }
        if (hasVertexColor) {
            fsBuilder.append("varying vec4 vColor;\n");
        }

        fsBuilder.append("void main() {\n");
        fsBuilder.append("  vec4 texelColor;\n"); // 声明最终颜色变量
        // 计算纹理颜色 (如果启用)
        if (hasTexture) {
            fsBuilder.append("  texelColor = texture2D(sTexture, vTexCoord);\n");
        } else {
            // White leaves the output equal to the multiply color, times the vertex color when
            // used.
            fsBuilder.append("  texelColor = vec4(1.0, 1.0, 1.0, 1.0);\n"); // 默认白色纹理颜色
        }

        // The blend alpha is the mix weight: 0 keeps the texel rgb, 1 replaces it, 0.25 moves a
        // quarter of the way; texel alpha is untouched.
        fsBuilder.append("  texelColor.rgb = mix(texelColor.rgb, uBlendColor.rgb, uBlendColor.a);\n");
        

        if (hasVertexColor) {
            // 乘以顶点颜色
            fsBuilder.append("  texelColor *= vColor;\n");
        }

        // 应用最终的乘数颜色 (乘色)
        fsBuilder.append("  gl_FragColor = uMultiplyColor * texelColor;\n");
        fsBuilder.append("}\n");
        String fragmentShaderCode = fsBuilder.toString();
        this.fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        // 链接程序
        int linkProgram = 0;
        if (this.vertexShader != 0 && this.fragmentShader != 0) {
            linkProgram = GLES20.glCreateProgram();
            if (linkProgram == 0) {
                TileLog.error("Could not create program");
            } else {
                GLES20.glAttachShader(linkProgram, this.vertexShader);
                GLES20.glAttachShader(linkProgram, this.fragmentShader);
                GLES20.glLinkProgram(linkProgram);

                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(linkProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
                if (linkStatus[0] == 0) {
                    TileLog.error("Could not link program: %s", GLES20.glGetProgramInfoLog(linkProgram));
                    // The failed program is deleted and the handle zeroed so the check below
                    // throws.
                    GLES20.glDeleteProgram(linkProgram);
                    linkProgram = 0;
                }
            }
        } else {
             TileLog.error("Cannot create program with invalid shaders");
             linkProgram = 0;
        }
        this.program = linkProgram;
        if (this.program == 0) {
             // GL ignores deleting handle 0, so this also covers a shader that failed to compile.
             GLES20.glDeleteShader(this.vertexShader);
             GLES20.glDeleteShader(this.fragmentShader);
             throw new RuntimeException("Failed to create shader program");
        }

        // --- 获取 Uniform 和 Attribute 位置 ---
        this.mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        this.blendColorLocation = GLES20.glGetUniformLocation(program, "uBlendColor");
        this.multiplyColorLocation = GLES20.glGetUniformLocation(program, "uMultiplyColor"); // 获取 Uniform 位置
        this.texCoordMatrixLocation = GLES20.glGetUniformLocation(program, "uTexCoordMatrix");
        this.textureLocation = GLES20.glGetUniformLocation(program, "sTexture");
        this.positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        this.texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        this.colorLocation = GLES20.glGetAttribLocation(program, "aColor");
    }

    // Compiles one shader; 0 when it fails to compile.
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // On failure the info log is written out, the shader deleted and 0 returned.
        if (status[0] == 0) {
            TileLog.error("Could not compile shader %d: %s", type, GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
