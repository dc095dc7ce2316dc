/*
 * Exposes an integer level and whether the source is enabled.
 */
package app.platform;

public interface LevelSource {
    int getLevel();
    boolean isEnabled();
}
