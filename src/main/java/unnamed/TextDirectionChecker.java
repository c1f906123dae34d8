package unnamed;

/**
 * Check for RTL texts
 */
public interface TextDirectionChecker {
    /**
     * Checks length characters of cs, starting at index start.
     */
    boolean isRtl(CharSequence cs, int start, int length);
}
