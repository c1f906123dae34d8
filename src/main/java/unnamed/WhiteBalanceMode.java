/*
 * Enumerates camera white-balance modes, plus UNKNOWN and OFF.
 */
package unnamed;

public enum WhiteBalanceMode {
    UNKNOWN,

    OFF,

    AUTO,

    INCANDESCENT,

    FLUORESCENT,

    WARM_FLUORESCENT,

    DAYLIGHT,

    CLOUDY_DAYLIGHT,

    TWILIGHT,

    SHADE
}
