/*
 * Wraps an object as a key whose equality and hash follow the wrapped object. Its digest input is
 * the object's toString text, encoded with RJ0.a.
 */
package unnamed;

import java.security.MessageDigest;

public final class ObjectKey implements RJ0 {
    private final Object object;

    public ObjectKey(Object object) {
        this.object = Bj1.d(object);
    }

    @Override
    public void b(MessageDigest messageDigest) {
        // The digest depends on toString, so equal keys must give the same text.
        messageDigest.update(this.object.toString().getBytes(RJ0.a));
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if (other instanceof ObjectKey) {
            ObjectKey that = (ObjectKey) other;
            return this.object.equals(that.object);
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.object.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "ObjectKey{object=" + this.object + '}';
    }
}
