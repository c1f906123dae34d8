// Stand-in for Unity LevelPlay (ads mediation SDK; the HighR adapter names it): initialises at once, every ad load answers "no fill".
package com.unity3d.mediation;

public final class LevelPlayInitRequest {

    private final String appKey;

    private LevelPlayInitRequest(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public static final class Builder {
        private final String appKey;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey);
        }
    }
}
