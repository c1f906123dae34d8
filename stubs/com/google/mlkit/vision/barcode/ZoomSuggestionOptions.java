// Stand-in for ML Kit barcode scanning (see BarcodeScanning): the callback a scanner asks to zoom in through.
package com.google.mlkit.vision.barcode;

public class ZoomSuggestionOptions {
    final ZoomCallback callback;
    final float maxSupportedZoomRatio;

    ZoomSuggestionOptions(ZoomCallback callback, float maxSupportedZoomRatio) {
        this.callback = callback;
        this.maxSupportedZoomRatio = maxSupportedZoomRatio;
    }

    public interface ZoomCallback {
        boolean setZoom(float zoomRatio);
    }

    public static class Builder {
        private final ZoomCallback callback;
        private float maxSupportedZoomRatio = 1f;

        public Builder(ZoomCallback callback) {
            this.callback = callback;
        }

        public Builder setMaxSupportedZoomRatio(float ratio) {
            this.maxSupportedZoomRatio = ratio;
            return this;
        }

        public ZoomSuggestionOptions build() {
            return new ZoomSuggestionOptions(callback, maxSupportedZoomRatio);
        }
    }
}
