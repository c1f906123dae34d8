/*
 * Immutable latitude and longitude pair in degrees, range-checked on construction, with value
 * equality on both coordinates.
 */
package unnamed;

public final class GeoPoint2 implements LatLngPoint.Entry {
    public final float latitude;
    public final float longitude;

    public GeoPoint2(float latitude, float longitude) {
        // Bounds are inclusive, so 90 and -180 pass while 90.5 is rejected; NaN also fails because
        // every comparison with NaN is false.
        ArgumentChecks.checkArgument(latitude >= -90.0f && latitude <= 90.0f && longitude >= -180.0f && longitude <= 180.0f, "Invalid latitude or longitude");
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || GeoPoint2.class != obj.getClass()) {
            return false;
        }
        GeoPoint2 geoPoint2 = (GeoPoint2) obj;
        // Floats are compared with ==, so 0.0f and -0.0f count as equal; NaN never gets this far
        // because the constructor rejects it.
        return this.latitude == geoPoint2.latitude && this.longitude == geoPoint2.longitude;
    }

    @Override
    public int hashCode() {
        // Follows the usual 17/31 scheme: 527 is 17 * 31, so the result is (527 + h(latitude)) *
        // 31 + h(longitude).
        return ((527 + FloatUtils.hash(this.latitude)) * 31) + FloatUtils.hash(this.longitude);
    }

    @Override
    public String toString() {
        return "xyz: latitude=" + this.latitude + ", longitude=" + this.longitude;
    }
}
