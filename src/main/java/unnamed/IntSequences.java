/*
 * Small int helpers over a fixed four-value table.
 */
package unnamed;

public abstract class IntSequences {

    public static final int[] DEFAULT_VALUES = {1, 2, 3, 4};

    public static int previous(int n) {
        if (n == 0) {
            // throw null raises NullPointerException when n is zero.
            throw null;
        }
        return n - 1;
    }

    public static int[] copyOfPrefix(int max) {
        // copyOfPrefix(2) gives {1, 2}; a max above 4 makes arraycopy throw.
        int[] result = new int[max];
        System.arraycopy(DEFAULT_VALUES, 0, result, 0, max);
        return result;
    }
}
