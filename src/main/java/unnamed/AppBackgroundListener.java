/*
 * Tracks app foreground and background changes: going to background marks the owning
 * RefreshScheduler and cancels it, and coming back clears the mark and reschedules its refresher
 * if a refresh is pending.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BackgroundDetector;

final class AppBackgroundListener
  implements BackgroundDetector.BackgroundStateChangeListener
{
  private final RefreshScheduler owner;

  AppBackgroundListener(RefreshScheduler owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onBackgroundStateChanged(boolean background)
  {
    if (background)
    {
     RefreshScheduler.setInBackground(owner, true);
      owner.cancel();
      return;
    }
    RefreshScheduler.setInBackground(owner, false);
    if (RefreshScheduler.isPending(owner)) {
      RefreshScheduler.getRefresher(owner).schedule();
    }
  }
}
