/*
 * Keys SceneRenderer's shader variants as EnumSet combinations of these flags.
 */
package renderer;

// 定义着色器特性的枚举
public enum ShaderFeature {
    TEXTURE,
    VERTEX_COLOR
}
