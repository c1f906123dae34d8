/*
 * Immutable value holding three millisecond readings (epoch, elapsed realtime and uptime) behind
 * the StartupTimeBase getters, with equals, hashCode and toString based on those values.
 */
package unnamed;

final class StartupTime extends StartupTimeBase {
  private final long epochMillis;

  private final long elapsedRealtimeMillis;

  private final long uptimeMillis;

  StartupTime(long epochMillis, long elapsedRealtimeMillis, long uptimeMillis) {
    this.epochMillis = epochMillis;
    this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    this.uptimeMillis = uptimeMillis;
  }

  @Override
  public long getElapsedRealtimeMillis() {
    return elapsedRealtimeMillis;
  }

  @Override
  public long getEpochMillis() {
    return epochMillis;
  }

  @Override
  public long getUptimeMillis() {
    return uptimeMillis;
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any StartupTimeBase and compares through its getters, so another implementation with
    // the same three readings counts as equal.
    if (o instanceof StartupTimeBase) {
      StartupTimeBase that = (StartupTimeBase) o;
      return (this.epochMillis == that.getEpochMillis())
          && (this.elapsedRealtimeMillis == that.getElapsedRealtimeMillis())
          && (this.uptimeMillis == that.getUptimeMillis());
    }
    return false;
  }

  /**
   * Each long is folded by XOR of its high and low 32 bits; the compound ^= narrows the result to
   * int implicitly, and h$ is multiplied by 1000003 before each field.
   */
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (epochMillis >>> 32) ^ epochMillis;
    h$ *= 1000003;
    h$ ^= (elapsedRealtimeMillis >>> 32) ^ elapsedRealtimeMillis;
    h$ *= 1000003;
    h$ ^= (uptimeMillis >>> 32) ^ uptimeMillis;
    return h$;
  }

  public String toString() {
    return "StartupTime{"
        + "epochMillis=" + epochMillis
        + ", elapsedRealtime=" + elapsedRealtimeMillis
        + ", uptimeMillis=" + uptimeMillis
        + "}";
  }
}
