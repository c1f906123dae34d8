/*
 * Supplies ready-made heuristics that decide whether a range of characters reads right-to-left.
 * Each heuristic pairs an optional directionality algorithm with a fallback answer. isRtl checks
 * its arguments, asks the algorithm for a code, and returns the fallback when there is no
 * algorithm or the code is unknown. The first-strong algorithm stops at the first character with a
 * strong, embedding or override direction. The any-strong algorithm scans for any right-to-left
 * character. The locale heuristic has no algorithm and works out its fallback from the default
 * Locale on every call.
 */
package unnamed;

import android.view.View;

import java.util.Locale;

public abstract class TextDirectionHeuristics {

    // A heuristic that always reports left-to-right.
    public static final TextDirectionHeuristic LTR =
            new FixedHeuristic(null, false);

    // A heuristic that always reports right-to-left.
    public static final TextDirectionHeuristic RTL =
            new FixedHeuristic(null, true);

    // A heuristic determining the paragraph direction from the first strong directional character.
    public static final TextDirectionHeuristic FIRST_STRONG_LTR =
            new FixedHeuristic(FirstStrongAlgorithm.instance, false);

    // A heuristic determining the paragraph direction from the first strong directional character.
    public static final TextDirectionHeuristic FIRST_STRONG_RTL =
            new FixedHeuristic(FirstStrongAlgorithm.instance, true);

    // A heuristic determining the paragraph direction as RTL if any strong directional character is RTL,
    // otherwise LTR.
    public static final TextDirectionHeuristic ANY_STRONG_LTR =
            new FixedHeuristic(AnyStrongAlgorithm.rtlAlgorithm, false);

    // A heuristic determining the paragraph direction as determined by the default Locale.
    public static final TextDirectionHeuristic LOCALE =
            LocaleHeuristic.instance;

    // Direction codes: 0 = RTL, 1 = LTR, 2 = unknown
    private interface DirectionalityAlgorithm {
        int getDirectionality(CharSequence cs, int start, int count);

    }

    /**
     * Maps a Character directionality to a code, also counting right-to-left and left-to-right
     * embeddings and overrides as strong; the first-strong algorithm uses it.
     */
    static int directionTypeToCode(int directionType) {
        switch (directionType) {
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                return 0;
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Narrower mapping used by the any-strong algorithm: only plain left-to-right and the two
     * right-to-left classes count. Embeddings, overrides, digits and neutrals give 2.
     */
    static int directionToCode(int direction) {
        switch (direction) {
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return 0;
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Its fallback is fixed at construction; with a null algorithm, as for LTR and RTL, the
     * fallback is the only answer.
     */
    private static class FixedHeuristic extends BaseHeuristic {

        FixedHeuristic(DirectionalityAlgorithm algorithm, boolean defaultIsRtl) {
            super(algorithm);
            this.defaultIsRtl = defaultIsRtl;
        }

        @Override
        protected boolean defaultIsRtl() {
            return defaultIsRtl;
        }

        private final boolean defaultIsRtl;
    }

    private abstract static class BaseHeuristic implements TextDirectionHeuristic {

        BaseHeuristic(DirectionalityAlgorithm algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public boolean isRtl(CharSequence cs, int start, int end) {
            // The value named end is used as a character count: the range is rejected when start
            // plus that count exceeds the length. Example: for length 10 and start 4, a count of 6
            // passes, because 10 - 6 = 4 is not below 4, and 7 throws. The subtraction avoids the
            // int overflow that adding start and count could cause. Null text and a negative start
            // or count also throw IllegalArgumentException.
            if ((null == cs) || (0 > start) || (0 > end) || (cs.length() - end < start)) {
                throw new IllegalArgumentException();
            }
            return (null == algorithm) ? defaultIsRtl() : checkRtl(cs, start, end);
        }

        protected abstract boolean defaultIsRtl();

        private boolean checkRtl(CharSequence cs, int start, int count) {
            // An unknown result, such as text with no strong characters, falls back to
            // defaultIsRtl.
            switch (algorithm.getDirectionality(cs, start, count)) {
                case 1:
                    return false;
                case 0:
                    return true;
                default:
                    break; // UNKNOWN
            }
            return defaultIsRtl();
        }

        private final DirectionalityAlgorithm algorithm;
    }

    private static class FirstStrongAlgorithm implements DirectionalityAlgorithm {

        @Override
        public int getDirectionality(CharSequence cs, int start, int count) {
            int result = 2;
            // start doubles as the cursor, and the loop stops as soon as a character maps to 0 or
            // 1. Example: for 12ab the digits give 2 and a gives 1, so the result is
            // left-to-right; digits and spaces alone leave 2.
            for (int e = start + count; start < e && result == 2; ++start) {
                result = directionTypeToCode(Character.getDirectionality(cs.charAt(start)));
            }
            return result;
        }
        static final FirstStrongAlgorithm instance = new FirstStrongAlgorithm();
    }

    private static class AnyStrongAlgorithm implements DirectionalityAlgorithm {

        private AnyStrongAlgorithm(boolean indicator) {
            this.indicator = indicator;
        }

        // indicator: true looks for any RTL character, false for any LTR character
        @Override
        public int getDirectionality(CharSequence cs, int start, int count) {
            int result = 2;
            for (int e = start + count; start < e; ++start) {
                switch (directionToCode(Character.getDirectionality(cs.charAt(start)))) {
                    case 0:
                        // With indicator true, as in the only instance built here, the first
                        // right-to-left character returns 0 at once. Left-to-right characters only
                        // record 1, and the scan continues past them.
                        if (indicator) {
                            return 0;
                        }
                        result = 0;
                        break;
                    case 1:
                        if (!indicator) {
                            return 1;
                        }
                        result = 1;
                        break;
                    default:
                        break;
                }
            }
            // Only weak or neutral characters were seen, so the heuristic falls back to its
            // default.
            if (result == 2) {
                return 2;
            }
            // Reached only when no early return fired, so every strong character seen had the
            // other direction; with indicator true this reports 1.
            return indicator ? 1 : 0;
        }
        static final AnyStrongAlgorithm rtlAlgorithm = new AnyStrongAlgorithm(true);

        private final boolean indicator;
    }

    private static class LocaleHeuristic extends BaseHeuristic {
        LocaleHeuristic() {
            super(null);
        }

        @Override
        protected boolean defaultIsRtl() {
            // The default Locale is read on every call, so changing it affects later isRtl results
            // without rebuilding this shared instance.
            return View.LAYOUT_DIRECTION_RTL == LocaleUtil.getLayoutDirection(Locale.getDefault());
        }
        static final LocaleHeuristic instance = new LocaleHeuristic();
    }
}
