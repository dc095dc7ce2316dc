package constraintsolver;

/**
 * Helpers for the app's enums kept as 1-based ints: value n stands for the constant with ordinal
 * n - 1, and 0 stands for none.
 */
public final class CommandType {
    private CommandType() {
    }

    /** The 0-based ordinal of a 1-based value; 0 (no value) throws a NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    /** The values 1 to count, in ordinal order. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

}
