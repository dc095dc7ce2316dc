/*
 * Turns accent key codes plus a following key into one combined character, keeping the pending
 * accent between calls.
 */
package ui.input;

import android.view.KeyCharacterMap;

public final class DeadKeyCombiner {
    public int pendingDeadKey;

    public DeadKeyCombiner(int pendingDeadKey) {
        this.pendingDeadKey = pendingDeadKey;
    }

    public DeadKeyCombiner(String s) {
        // Needs at least three comma-separated parts, or parts[2] throws; the first must parse as
        // an int.
        String[] parts = s.split(",", 3);
        pendingDeadKey = Integer.parseInt(parts[0]);
        String third = parts[2];
        String second = parts[1];
    }

    public DeadKeyCombiner() {
        pendingDeadKey = 0;
    }

    // An accent key is kept until the next key, which is then combined with it
    public Character combineDeadKey(int unicodeChar) {
        char combinedChar = (char) unicodeChar;
        if ((unicodeChar & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            int deadChar = (unicodeChar & KeyCharacterMap.COMBINING_ACCENT_MASK);
            // Two accents in a row merge through getDeadChar, and the result becomes the new
            // pending accent.
            if (pendingDeadKey != 0) {
                int result = KeyCharacterMap.getDeadChar(pendingDeadKey, deadChar);
                pendingDeadKey = result;
            } else {
                pendingDeadKey = deadChar;
            }
        } else {
            // For example, a pending acute accent followed by 'e' yields 'é'; if getDeadChar gives
            // 0, the key comes back unchanged. Either way, the accent is dropped.
            if (pendingDeadKey != 0) {
                int newChar = KeyCharacterMap.getDeadChar(pendingDeadKey, unicodeChar);
                if (newChar > 0) {
                    combinedChar = (char) newChar;
                }
                pendingDeadKey = 0;
            }
        }
        return combinedChar;
    }

    public DeadKeyCombiner(int first, int second) {}
}
