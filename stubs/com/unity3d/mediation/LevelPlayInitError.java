// Stand-in for Unity LevelPlay (ads mediation SDK; the HighR adapter names it): initialises at once, every ad load answers "no fill".
package com.unity3d.mediation;

public final class LevelPlayInitError {

    private final int errorCode;
    private final String errorMessage;

    public LevelPlayInitError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
