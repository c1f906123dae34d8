/*
 * Holds a Rainbow signature private key as two matrix-vector pairs (matrixA with vectorB, matrixC
 * with vectorD), the vinegar indices and the layers, behind java.security.PrivateKey. The
 * constructor and getters keep and return the arrays by reference, so a caller that changes one
 * also changes the key. getEncoded wraps the parts in a PKCS#8 PrivateKeyInfo tagged with the
 * Rainbow OID and a null parameter. equals and hashCode both cover every array and every layer.
 */
package unnamed;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

public class RainbowPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 0x01;

    private short[][] matrixA;
    private short[] vectorB;
    private short[][] matrixC;
    private short[] vectorD;
    private int[] vinegarIndices;
    private Layer[] layers;

    public RainbowPrivateKey(RainbowKeyParameters keyParameters)
    {
        this(keyParameters.getMatrixA(),keyParameters.getVectorB(),keyParameters.getMatrixC(),keyParameters.getVectorD(),keyParameters.getVinegarIndices(),keyParameters.getLayers());
    }

    /**
     * Constructor
     *
     * @param matrixA
     * @param vectorB
     * @param matrixC
     * @param vectorD
     * @param vinegarIndices
     */
    public RainbowPrivateKey(short[][] matrixA, short[] vectorB,
                             short[][] matrixC, short[] vectorD, int[] vinegarIndices, Layer[] layers)
    {

        this.matrixA = matrixA;
        this.vectorB = vectorB;
        this.matrixC = matrixC;
        this.vectorD = vectorD;
        this.vinegarIndices = vinegarIndices;
        this.layers = layers;
    }

    /**
     * @return the vectorB
     */
    public short[] getVectorB() {
        return vectorB;
    }


    /**
     * @return the vectorD
     */
    public short[] getVectorD() {
        return vectorD;
    }


    /**
     * @return the matrixA
     */
    public short[][] getMatrixA() {
        return matrixA;
    }


    /**
     * @return the matrixC
     */
    public short[][] getMatrixC() {
        return matrixC;
    }


    /**
     * @return the layers
     */
    public Layer[] getLayers() {
        return layers;
    }

    /**
     * Compares both matrices, both vectors and the vinegar indices, then requires equal layer
     * counts and ANDs in each layer's equals.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof RainbowPrivateKey)) {
            return false;
        }

        RainbowPrivateKey otherKey = (RainbowPrivateKey) other;

        boolean status = (RainbowUtils.equalsMatrix(matrixA, otherKey.getMatrixA()) && RainbowUtils
                .equalsMatrix(matrixC, otherKey.getMatrixC())
                && RainbowUtils.equalsVector(vectorB, otherKey.getVectorB())
                && RainbowUtils.equalsVector(vectorD, otherKey.getVectorD())
                && Arrays.equals(vinegarIndices, otherKey.getVinegarIndices()));

        // Checking the counts first keeps the loop below from indexing past the end of the shorter
        // layers array.
        if (this.layers.length != otherKey.getLayers().length) {
            return false;
        }

        for (int i = layers.length - 1; i >= 0; i--) {
            status &= layers[i].equals(otherKey.getLayers()[i]);
        }

        return status;


    }


    /**
     * @return the vinegarIndices
     */
    public int[] getVinegarIndices()
    {
        return vinegarIndices;
    }

    public final String getAlgorithm(){
        return "Rainbow";
    }

    /**
     * Returns the encoded PrivateKeyInfo, or null if encoding throws IOException.
     */
    public byte[] getEncoded(){
        PrivateKeyInfo pki;

        RainbowPrivateKeyStructure apkStructure = new RainbowPrivateKeyStructure(matrixA,vectorB,matrixC,vectorD,vinegarIndices,this.layers);;
        try{
            AlgorithmIdentifier algID = new AlgorithmIdentifier(RainbowOids.rainbow, Asn1Null.INSTANCE);

            pki = new PrivateKeyInfo(algID, apkStructure);

            return pki.getEncoded();
        }catch (IOException e) {
            return null;
        }

    }

    public String getFormat(){
        return "PKCS#8";
    }
    @Override
    public int hashCode()
    {

        // Starts from the layer count and folds in each part as hash * 37 + part, with int
        // overflow wrapping. Example: 2 layers and a hash of 0 for every array give 2 * 37^5 =
        // 138687914 before the layers are folded in.
        int hash = layers.length;
        hash = hash * 37 + ByteArrayUtils.hashShortMatrix(matrixA);
        hash = hash * 37 + ByteArrayUtils.hashShortVector(vectorB);
        hash = hash * 37 + ByteArrayUtils.hashShortMatrix(matrixC);
        hash = hash * 37 + ByteArrayUtils.hashShortVector(vectorD);
        hash = hash * 37 + ByteArrayUtils.hashIntVector(vinegarIndices);
        for (int t = layers.length - 1; t >= 0; t--)
        {
            hash = hash * 37 + layers[t].hashCode();
        }

        return hash;
    }
}
