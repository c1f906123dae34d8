// Stand-in for Unity LevelPlay (ads mediation SDK; the HighR adapter names it): initialises at once, every ad load answers "no fill".
package com.unity3d.mediation;

public final class LevelPlayAdError {

    /** The code a load gets when no network has an ad to serve. */
    public static final int NO_FILL = 509;

    private final String adUnitId;
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
