package unnamed;

import android.os.Looper;

/** Class that manages a single value for which updates can be started on a background looper. */
public final class ThreadConfinedValue {

  /**
   * Interface to listen to changes in the wrapped value. The listener is always called on the main
   * looper.
   */
  public interface ChangeListener {
    void onChanged(Object oldValue, Object newValue);
  }

  private final ChangeListener listener;
  private final Er0 backgroundDispatcher;
  private final Er0 mainDispatcher;

  private Object value;
  private Object latestValue;
  private int pendingCount;

  /**
   * Creates an instance with the provided initial value.
   *
   * @param initialValue The initial value of the wrapped value.
   * @param backgroundLooper The {@link Looper} of the background thread on which update is started.
   * @param mainLooper The {@link Looper} on which the listener is called.
   * @param clock The {@link nE} used to create the {@link Er0} handlers.
   * @param listener Listener called on the main looper with the new value after updating the value.
   */
  public ThreadConfinedValue(
      Object initialValue,
      Looper backgroundLooper,
      Looper mainLooper,
      nE clock,
      ChangeListener listener) {

    this.backgroundDispatcher = clock.b(backgroundLooper, /* callback= */ null);
    this.mainDispatcher = clock.b(mainLooper, /* callback= */ null);

    this.value = initialValue;
    this.latestValue = initialValue;
    this.listener = listener;
  }

  /**
   * Returns the current value of the wrapped instance.
   *
   * <p>If called from the main looper, the latest value posted to the main looper is returned;
   * otherwise the caller must be on the background looper and the latest value is returned.
   *
   * @return Latest value of the wrapped instance.
   */
  public Object getValue() {
    Looper looper = Looper.myLooper();
    if (looper == mainDispatcher.i()) {
      // Return latest computed value.
      return value;
    } else {
      Dj1.s(looper == backgroundDispatcher.i());
      // Return latest value.
      return latestValue;
    }
  }

  /**
   * Posts a task to the background looper if it hasn't terminated, otherwise the task is not
   * posted.
   *
   * @param task {@link Runnable} to be executed on the background looper.
   */
  public void postToBackgroundIfAlive(Runnable task) {
    Looper backgroundLooper = backgroundDispatcher.i();
    if (backgroundLooper.getThread().isAlive()) {
      backgroundDispatcher.a(task);
    }
  }

  /**
   * Posts a task to the main looper if it hasn't terminated, otherwise the task is not posted.
   *
   * @param task {@link Runnable} to be executed on the main looper.
   */
  private void postToMainIfAlive(Runnable task) {
    Looper mainLooper = mainDispatcher.i();
    if (mainLooper.getThread().isAlive()) {
      mainDispatcher.a(task);
    }
  }

  /**
   * Sets the latest value to be returned to the caller.
   *
   * @param latestValue The latest value from the caller perspective.
   */
  public void setLatestValue(Object latestValue) {
    this.latestValue = latestValue;

    postToMainIfAlive(
        () -> {
          // Only update the visible state if there aren't any pending computations.
          if (pendingCount == 0) {
            updateValue(latestValue);
          }
        });
  }

  /**
   * Transforms the wrapped value, using different transformations for the value and the latest
   * value as returned by {@link #getValue()}.
   *
   * @param transform The transformation to be applied to the value visible on the main looper.
   * @param latestValueTransform The transformation to be applied to the latest value.
   */
  public void transform(on0 transform, on0 latestValueTransform) {
    Dj1.s(Looper.myLooper() == mainDispatcher.i());
    pendingCount++;
    postToBackgroundIfAlive(
        () -> {
          // First compute the latest value from the caller perspective.
          Object returnedValue = latestValueTransform.apply(latestValue);
          latestValue = returnedValue;

          // Then compute what's visible by the value listeners.
          postToMainIfAlive(
              () -> {
                pendingCount--;
                if (pendingCount == 0) {
                  // No new changes since the current computation was posted to the background
                  // looper.
                  updateValue(returnedValue);
                }
              });
        });

    // Transform the state from the viewer perspective.
    updateValue(transform.apply(value));
  }

  private void updateValue(Object updatedValue) {
    Object oldValue = value;
    value = updatedValue;
    if (!oldValue.equals(updatedValue)) {
      listener.onChanged(oldValue, updatedValue);
    }
  }
}
