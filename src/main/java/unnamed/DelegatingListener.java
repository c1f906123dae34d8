/*
 * Adapts a DetectorCallback to DetectionListener, handing each result and its int argument to the
 * held callback unchanged.
 */
package unnamed;

final class DelegatingListener implements DetectionListener {

  public final DetectorCallback delegate;

  public DelegatingListener(DetectorCallback detectorCallback) {
    delegate = detectorCallback;
  }

  /** Passes the event on to the delegate. */
  @Override
  public void onResult(DetectionResult detectionResult, int l) {
    delegate.handleResult(detectionResult, l);
  }
}
