/*
 * Mutable on/off switch that starts disabled.
 */
package ui.input;

public final class Flag {
    public boolean enabled = false;
}
