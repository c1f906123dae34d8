/*
 * Turns a Codabar message into a row of modules, true for bar and false for space. Input is first
 * normalized so it has matching start and stop characters. The exact output width is then computed
 * from the middle characters. Finally each character's 7-element pattern from CharArrayUtil is
 * expanded, with a 1 bit becoming a two-module wide element and one space module placed between
 * characters.
 */
package unnamed;

public final class CodabarEncoder extends BaseEncoder {

    private static final char[] guardsA = {'A', 'B', 'C', 'D'};
    private static final char[] guardsB = {'T', 'N', '*', 'E'};
    private static final char[] alternateChars = {'/', ':', '+', '.'};
    private static final char defaultGuard = guardsA[0];

    @Override
    public boolean[] encode(String contents) {
        char startGuard;
        char endGuard;

        // Verify input and calculate decoded length.
        if (contents.length() < 2) {
            // Add start/stop guards if not supplied
            contents = defaultGuard + contents + defaultGuard;
        } else {
            // Guards are compared case-insensitively after upper-casing; the first and last
            // characters must both come from A-D or both from T, N, * and E.
            startGuard = Character.toUpperCase(contents.charAt(0));
            endGuard = Character.toUpperCase(contents.charAt(contents.length() - 1));

            boolean startsNormal = CharArrayUtil.contains(guardsA, startGuard);
            boolean endsNormal = CharArrayUtil.contains(guardsA, endGuard);
            boolean startsAlt = CharArrayUtil.contains(guardsB, startGuard);
            boolean endsAlt = CharArrayUtil.contains(guardsB, endGuard);

            // A start guard from one set with an end guard from the other throws, as does an end
            // guard with no start guard; input with a guard at neither end is wrapped in A.
            if (startsNormal) {
                if (!endsNormal) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
            } else if (startsAlt) {
                if (!endsAlt) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
            } else {
                // does not start with anything
                if (endsNormal || endsAlt) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
                // else does not end with anything either - add wildcard characters
                contents = defaultGuard + contents + defaultGuard;
            }
        }

        // 20 reserves 10 modules for each of the two end characters. A middle digit, '-' or '$'
        // adds 9, and one of / : + . adds 10; anything else, including a guard letter in the
        // middle, throws. For example "1" is wrapped to "A1A" and gives 20 + 9 + 2 gaps = 31
        // modules, while "A" alone becomes "AAA" and is rejected.
        int resultLength = 20;
        for (int i = 1; i < contents.length() - 1; i++) {
            if (Character.isDigit(contents.charAt(i)) || contents.charAt(i) == '-' || contents.charAt(i) == '$') {
                resultLength += 9;
            } else if (CharArrayUtil.contains(alternateChars, contents.charAt(i))) {
                resultLength += 10;
            } else {
                throw new IllegalArgumentException("Cannot encode : '" + contents.charAt(i) + "'");
            }
        }
        // A blank is placed between each character.
        resultLength += contents.length() - 1;

        boolean[] result = new boolean[resultLength];
        int position = 0;
        for (int index = 0; index < contents.length(); index++) {
            char c = Character.toUpperCase(contents.charAt(index));
            if (index == 0 || index == contents.length() - 1) {
                // Start/end chars T, N, * and E are written as A, B, C and D.
                switch (c) {
                    case 'T':
                        c = 'A';
                        break;
                    case 'N':
                        c = 'B';
                        break;
                    case '*':
                        c = 'C';
                        break;
                    case 'E':
                        c = 'D';
                        break;
                }
            }
            int code = 0;
            // Linear lookup; a character absent from the table keeps code 0, which writes seven
            // one-module elements.
            for (int characterIndex = 0; characterIndex < CharArrayUtil.characters.length; characterIndex++) {
                if (c == CharArrayUtil.characters[characterIndex]) {
                    code = CharArrayUtil.patterns[characterIndex];
                    break;
                }
            }
            boolean color = true;
            int counter = 0;
            int bit = 0;
            // Bits are read from bit 6 down to bit 0. A 0 bit writes one module and flips the
            // colour. A 1 bit writes the same colour twice, with counter marking the first write,
            // before flipping. So a pattern with two 1 bits spans 9 modules, matching the width
            // count above.
            while (bit < 7) { // A character consists of 7 digit.
                result[position] = color;
                position++;
                if (((code >> (6 - bit)) & 1) == 0 || counter == 1) {
                    color = !color; // Flip
                    bit++;
                    counter = 0;
                } else {
                    counter++;
                }
            }

            // One space module after every character except the last, matching the
            // contents.length() - 1 added to the width.
            if (index < contents.length() - 1) {
                result[position] = false;
                position++;
            }
        }

        return result;
    }
}
