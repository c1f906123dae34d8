package unnamed;

/**
 * Class providing multiplication in GF(2^m) and operations on polynomials over
 * GF(2). Implementation is for univariate polynomials represented as Integers
 * with the coefficients taken from the bits of each Integer.<br>
 * <br>
 * The bit at position <i>i</i> represents the coefficient of <i>x</i><sup><i>
 * i</i></sup>.
 */
public abstract class Gf2Polynomials {

    /**
     * Get degree of a polynomial.
     *
     * @param a a polynomial over GF(2)
     * @return degree of <b>a</b>
     */
    public static int degree(int a) {
        // The shifts are unsigned, so degree(0) is -1 and any negative input has degree 31;
        // degree(0b1011) is 3.
        int j = a;
        int result = -1;

        while (j != 0) {
            j >>>= 1;
            ++result;
        }
        return result;
    }

    /**
     * Get remainder of division of two polynomials over GF(2).
     *
     * @param a dividend
     * @param b divisor
     * @return remainder from division of <b>a</b> by <b>b</b>
     */
    public static int remainder(int a, int b) {
        int rem, div;
        int divisorDegree;

        // A zero divisor prints an error and returns 0 rather than throwing.
        if (b == 0) {
            System.err.println("Error: to be divided by 0");
            return 0;
        }
        divisorDegree = degree(b);
        rem = a;
        div = b;
        // Each step cancels the leading term of rem: 0b1011 mod 0b11 gives 0b1011^0b1100=0b111,
        // then 0b111^0b110=0b1, so the result is 1.
        while (degree(rem) >= divisorDegree) {
            rem ^= div << (degree(rem) - divisorDegree);
        }
        return rem;
    }

    /**
     * Get greatest common divisor of two polynomials over GF(2).
     *
     * @param a polynomial
     * @param b polynomial
     * @return greatest common divisor of <b>a</b> and <b>b</b> over GF(2)
     */
    public static int gcd(int a, int b) {
        int a1, b1, c;

        a1 = a;
        b1 = b;
        while (b1 != 0) {
            c = remainder(a1, b1);
            a1 = b1;
            b1 = c;
        }
        return a1;
    }

    /**
     * Test whether polynomial <b>g</b> is irreducible.
     *
     * @param g a polynomial over GF(2)
     * @return true, if <b>g</b> is irreducible; false, else.
     */
    public static boolean isIrreducible(int g) {
        int g1;
        int i, gDeg;

        if (g == 0) {
            return false;
        }
        gDeg = degree(g);
        /* g1 = x^(2^(i+1)) mod g; g is reducible if gcd(g1 + x, g) != 1 */
        g1 = 2;
        // Only i below gDeg/2 is tried, since a reducible g has a factor of degree at most gDeg/2.
        for (i = 0; i < (gDeg >>> 1); i++) {
            g1 = multiplyMod(g1, g1, g);
            // XOR with 2 adds x, the bit-1 term, to g1.
            if (gcd(g1 ^ 2, g) != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Multiply two polynomials and reduce them modulo <b>thePol</b>.
     *
     * @param a      polynomial
     * @param b      polynomial
     * @param thePol polynomial
     * @return product of <b>a</b> and <b>b</b> mod <b>thePol</b>.
     */
    public static int multiplyMod(int a, int b, int thePol) {
        int aTmp, bTmp;
        int product;
        int mask;
        byte a0;

        // Both operands are reduced first, so bTmp starts below the degree of thePol.
        aTmp = remainder(a, thePol);
        bTmp = remainder(b, thePol);
        product = 0;

        if (bTmp == 0) {
            return product;
        }

        // mask is x^deg(thePol); when bTmp reaches it, XOR with thePol brings bTmp back below that
        // degree.
        mask = 1 << degree(thePol);

        while (aTmp != 0) {
            a0 = (byte) (aTmp & 1);
            aTmp >>>= 1;
            if (a0 == 1) {
                product ^= bTmp;
            }
            bTmp <<= 1;
            if (bTmp >= mask) {
                bTmp ^= thePol;
            }
        }
        return product;
    }
}
