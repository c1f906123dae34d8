/*
 * A key specification that carries a variable count, two short matrices and a short vector, and
 * hands each back through a getter.
 */
package unnamed;

import java.security.spec.KeySpec;

public class MultivariateKeySpec implements KeySpec {

    private int variableCount;
    private short[][] matrixA;
    private short[][] matrixB;
    private short[] vector;

    /**
     * Stores the arrays by reference with no copy, so later changes made by the caller show up
     * through the getters.
     */
    public MultivariateKeySpec(int variableCount, short[][] A, short[][] B, short[] vector) {
        this.variableCount = variableCount;
        matrixA = A;
        matrixB = B;
        this.vector = vector;
    }

    public short[][] getMatrixA() {
        return matrixA;
    }

    /**
     * @return the vector
     */
    public short[] getVector() {
        return vector;
    }

    public short[][] getMatrixB() {
        return matrixB;
    }

    public int getVariableCount() {
        return variableCount;
    }

}
