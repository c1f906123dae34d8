/*
 * Holds a 2D affine transform as six doubles, mapping (x, y) to (scaleX·x + shearX·y + translateX,
 * shearY·x + scaleY·y + translateY), and converts it to and from Android Matrix and PointF.
 * Composition goes through multiply, whose result concatenate, scale and translate copy back with
 * set, while mapPoint and mapPoints apply the current coefficients to coordinates. cachedType
 * holds a bit classification of the coefficients, and -1 means unknown, in which case getType
 * derives it with calculateType. The default and copy constructors, setScale and setTranslate
 * store a known value, while setTransform, set and the methods built on them reset it to -1.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AffineTransform implements Cloneable, Serializable {

    private static final long serialVersionUID = 1330973210523860834L;
    /**
     * Transient, so it is never serialized; -1 marks it stale, the default constructor stores 0,
     * and setTranslate stores 1 for a non-zero offset.
     */
    transient int cachedType;
    double scaleY;
    double scaleX;
    double translateY;
    double translateX;
    double shearX;
    double shearY;

    public AffineTransform() {
        cachedType= 0;
        scaleY= 1.0;
        scaleX= 1.0;
        translateY= 0.0;
        translateX= 0.0;
        shearX= 0.0;
        shearY= 0.0;
    }

    /**
     * Goes through setScale so the cached type is set directly: ofScale(1, 1) keeps 0, while
     * ofScale(2, 2) leaves -1 for getType to compute.
     */
    public static AffineTransform ofScale(double sx, double sy) {
        AffineTransform affine = new AffineTransform();
        affine.setScale(sx, sy);
        return affine;
    }

    public static AffineTransform ofTranslate(double tx, double ty) {
        AffineTransform affine = new AffineTransform();
        affine.setTranslate(tx, ty);
        return affine;
    }

    private void readObject( ObjectInputStream s ) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        // A transient int would come back as 0, the identity value, so it is forced to -1 and
        // getType recomputes from the restored coefficients.
        cachedType = -1;
    }

    private void writeObject( ObjectOutputStream s ) throws IOException {
        s.defaultWriteObject();
    }

    /**
     * Replaces this with this × transX (see multiply), so transX acts on a point first and the old
     * transform after. E.g. with this a translation by (10, 0), concatenating a scale of 2 maps
     * (1, 0) to (2, 0) and then to (12, 0).
     */
    public void concatenate( AffineTransform transX ) {
        set( multiply( transX, this ) );
    }

    /**
     * Zero means the plane is collapsed and there is no inverse; a negative value means
     * orientation is flipped, which calculateType marks with 64.
     */
    public double determinant() {
        return ( scaleX * scaleY ) - ( shearX * shearY );
    }

    /**
     * Writes column-major order (scaleX, shearY, shearX, scaleY, then translateX, translateY),
     * matching setTransform and the six-argument constructors; the array needs length 4, or 6 or
     * more to also receive the translation.
     */
    public void getValues( double[] flatmatrix ) {
        flatmatrix[ 0 ] = scaleX;
        flatmatrix[ 1 ] = shearY;
        flatmatrix[ 2 ] = shearX;
        flatmatrix[ 3 ] = scaleY;
        if ( flatmatrix.length > 4 ) {
            flatmatrix[ 4 ] = translateX;
            flatmatrix[ 5 ] = translateY;
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch ( CloneNotSupportedException e ) {
            throw new InternalError();
        }
    }

    public double getScaleX() {
        return scaleX;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( obj == this ) {
            return true;
        }
        if ( !( obj instanceof AffineTransform ) ) {
            return false;
        }
        AffineTransform trans = (AffineTransform) obj;
        // Ignores cachedType; with == on doubles, 0.0 and -0.0 count as equal, and a NaN
        // coefficient makes two distinct instances unequal.
        return scaleX == trans.scaleX && shearX == trans.shearX && translateX == trans.translateX && shearY == trans.shearY && scaleY == trans.scaleY && translateY == trans.translateY;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, matching equals, which compares with ==.
        long bits = 1L;
        bits = bits * 31 + Double.doubleToLongBits( scaleX + 0.0 );
        bits = bits * 31 + Double.doubleToLongBits( shearX + 0.0 );
        bits = bits * 31 + Double.doubleToLongBits( translateX + 0.0 );
        bits = bits * 31 + Double.doubleToLongBits( shearY + 0.0 );
        bits = bits * 31 + Double.doubleToLongBits( scaleY + 0.0 );
        bits = bits * 31 + Double.doubleToLongBits( translateY + 0.0 );
        return (int) ( bits ^ ( bits >>> 32 ) );
    }

    public double getScaleY() {
        return scaleY;
    }

    public double getShearX() {
        return shearX;
    }

    public double getShearY() {
        return shearY;
    }

    public double getTranslateX() {
        return translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    /**
     * A computed value is returned but not stored, so while cachedType is -1 each call runs
     * calculateType again.
     */
    public int getType() {
        if ( cachedType != -1 ) {
            return cachedType;
        } else {
            return calculateType();
        }
    }

    public boolean isIdentity() {
        return getType() == 0;
    }

    /**
     * Returns transform1 × transform2 as matrices, so a point goes through transform2 first and
     * then transform1. Neither argument is changed and the receiver's own fields are not read,
     * which lets concatenate pass this as transform1 and copy the new object back afterwards.
     */
    AffineTransform multiply( AffineTransform transform2, AffineTransform transform1 ) {
        return new AffineTransform( ( transform2.scaleX * transform1.scaleX ) + ( transform2.shearY * transform1.shearX ), ( transform2.scaleX * transform1.shearY ) + ( transform2.shearY * transform1.scaleY ), ( transform2.shearX * transform1.scaleX ) + ( transform2.scaleY * transform1.shearX ), ( transform2.shearX * transform1.shearY ) + ( transform2.scaleY * transform1.scaleY ), ( transform2.translateX * transform1.scaleX ) + ( transform2.translateY * transform1.shearX ) + transform1.translateX, ( transform2.translateX * transform1.shearY ) + ( transform2.translateY * transform1.scaleY ) + transform1.translateY );
    }

    /**
     * The scale acts before the existing transform: with a translation by (10, 0) already present,
     * scale(2, 2) maps (1, 1) to (12, 2), not (22, 2).
     */
    public void scale( double sx, double sy ) {
        concatenate(ofScale(sx, sy));
    }

    /**
     * Overwrites shear and translation instead of composing; the cache is stored as 0 only for (1,
     * 1), and any other scale leaves -1.
     */
    public void setScale( double sx, double sy ) {
        scaleX = sx;
        scaleY = sy;
        translateY = 0.0;
        translateX = 0.0;
        shearX = 0.0;
        shearY = 0.0;
        if ( scaleX != 1.0 || scaleY != 1.0 ) {
            cachedType = -1;
        } else {
            cachedType = 0;
        }
    }

    /**
     * Resets scale and shear to identity; 1 is exactly what calculateType yields for a pure
     * non-zero translation, and (0, 0) stores 0.
     */
    public void setTranslate( double tx, double ty ) {
        scaleY = 1.0;
        scaleX = 1.0;
        shearY = 0.0;
        shearX = 0.0;
        translateX = tx;
        translateY = ty;
        if ( translateX != 0.0 || translateY != 0.0 ) {
            cachedType = 1;
        } else {
            cachedType = 0;
        }
    }

    /**
     * Parameters follow the column-major order of getValues, not the row order printed by
     * toString.
     */
    public void setTransform( double scaleX, double shearY, double shearX, double scaleY, double translateX, double translateY ) {
        cachedType = -1;
        this.scaleX = scaleX;
        this.shearY = shearY;
        this.shearX = shearX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public void set( AffineTransform affineTrans ) {
        // The copied cachedType is replaced with -1 by setTransform right away, so the type is
        // recomputed from the copied values.
        cachedType = affineTrans.cachedType;
        setTransform( affineTrans.scaleX, affineTrans.shearY, affineTrans.shearX, affineTrans.scaleY, affineTrans.translateX, affineTrans.translateY );
    }

    /**
     * Treats (scaleX, shearY) and (shearX, scaleY) as columns: 1 for any translation; if the
     * columns are not perpendicular the result is exactly 32 and the translation bit is dropped;
     * otherwise 64 for a negative determinant, 4 for unequal column lengths or 2 for equal lengths
     * other than 1, then 8 or 16 from the tests below.
     */
    private int calculateType() {
        int k = 0;
        k |= translateX == 0.0 && translateY == 0.0 ? 0 : 1;
        if ( ( scaleX * shearX ) + ( shearY * scaleY ) != 0.0 ) {
            k = 32;
        } else {
            if ( ( scaleX * scaleY ) - ( shearX * shearY ) < 0.0 ) {
                k |= 64;
            }
            double d = ( scaleX * scaleX ) + ( shearY * shearY );
            if ( d != ( shearX * shearX ) + ( scaleY * scaleY ) ) {
                k |= 4;
            } else if ( d != 1.0 ) {
                k |= 2;
            }

            // E.g. a 90° rotation (scaleX = scaleY = 0, shearY = 1, shearX = -1) has perpendicular
            // unit columns and determinant 1, so only this test fires and the type is 8; a scale
            // of (2, 3) gives 4.
            if ( ( scaleX == 0.0 && scaleY == 0.0 ) || ( shearY == 0.0 && shearX == 0.0 && ( scaleX < 0.0 || scaleY < 0.0 ) ) ) {
                k |= 8;
            } else if ( shearX != 0.0 || shearY != 0.0 ) {
                k |= 16;
            }
        }
        return k;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[[" + scaleX + ", " + shearX + ", " + translateX + "], [" + shearY + ", " + scaleY + ", " + translateY + "]]";
    }

    /**
     * Android Matrix is a row-major 3×3 float matrix, so the coefficients are narrowed from double
     * and the last row is fixed at 0, 0, 1.
     */
    public Matrix toMatrix() {
        Matrix mat = new Matrix();
        mat.setValues(new float[] {
                (float) scaleX, (float) shearX, (float) translateX,
                (float) shearY, (float) scaleY, (float) translateY,
                0f, 0f, 1f});
        return mat;
    }

    /**
     * Both coordinates are computed before ptd.set runs, so pto and ptd may be the same object.
     */
    public PointF mapPoint(PointF pto, PointF ptd) {
        ptd.set((float)((pto.x * scaleX) + (pto.y * shearX) + translateX),
                (float)((pto.x * shearY) + (pto.y * scaleY) + translateY));
        return ptd;
    }

    /**
     * Maps k points stored as x, y pairs starting at ptos[i] into ptds starting at j.
     */
    public void mapPoints(float[] ptos, int i, float[] ptds, int j, int k) {
        // Overlapping ranges in the same array are processed from the end
        if (ptos == ptds && i < j && j < i + k+k) {
            // Starting past the last pair keeps each source pair intact until it is read: with i =
            // 0, j = 2, k = 2, the pair at 2–3 goes to 4–5 before the pair at 0–1 overwrites 2–3,
            // which a forward pass would have clobbered first.
            for (i += k+k, j += k+k-2; --k >= 0; j -= 2) {
                float x = ptos[i-=2];
                float y = ptos[i+1];
                ptds[j] = (float)((x * this.scaleX) + (y * this.shearX) + this.translateX);
                ptds[j+1] = (float)((x * this.shearY) + (y * this.scaleY) + this.translateY);
            }
        } else {
            while (--k >= 0) {
                float x = ptos[i++];
                float y = ptos[i++];
                ptds[j++] = (float)((x * this.scaleX) + (y * this.shearX) + this.translateX);
                ptds[j++] = (float)((x * this.shearY) + (y * this.scaleY) + this.translateY);
            }
        }
    }

    public void translate(double tx, double ty) {
        concatenate(ofTranslate(tx, ty));
    }

    /**
     * Copies cachedType as well, so a known type isn't recomputed.
     */
    public AffineTransform(AffineTransform affineTrans) {
        this.cachedType = affineTrans.cachedType;
        this.scaleX = affineTrans.scaleX;
        this.shearY = affineTrans.shearY;
        this.shearX = affineTrans.shearX;
        this.scaleY = affineTrans.scaleY;
        this.translateX = affineTrans.translateX;
        this.translateY = affineTrans.translateY;
    }

    public AffineTransform(float scaleX, float shearY, float shearX, float scaleY, float translateX, float translateY) {
        this.cachedType = -1;
        this.scaleX = scaleX;
        this.shearY = shearY;
        this.shearX = shearX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public AffineTransform(double scaleX, double shearY, double shearX, double scaleY, double translateX, double translateY) {
        this.cachedType = -1;
        this.scaleX = scaleX;
        this.shearY = shearY;
        this.shearX = shearX;
        this.scaleY = scaleY;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    /**
     * Reads only the affine entries by Matrix index constants; the perspective entries are
     * dropped.
     */
    public AffineTransform(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        this.cachedType = -1;
        this.scaleX = values[Matrix.MSCALE_X];
        this.shearX = values[Matrix.MSKEW_X];
        this.translateX = values[Matrix.MTRANS_X];
        this.shearY = values[Matrix.MSKEW_Y];
        this.scaleY = values[Matrix.MSCALE_Y];
        this.translateY = values[Matrix.MTRANS_Y];
    }
}
