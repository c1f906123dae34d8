/*
 * Constraint controller for work whose spec requires a CONNECTED network type. hasConstraint picks
 * out those specs, and isConstrained casts the tracked value to NetworkStatus and reports whether
 * the network is unusable.
 */
package unnamed;

import android.os.Build;

public final class ConnectedConstraintController extends ConstraintControllerBase {
   private final int constraintId;

   public ConnectedConstraintController(StateTracker tracker) {
      super(tracker);
      this.constraintId = 7;
   }

   @Override
   public boolean hasConstraint(JobSpec workSpec) {
      return workSpec.constraints.getRequiredNetworkType() == NetworkRequirement.CONNECTED;
   }

   @Override
   protected int getConstraintId() {
      return this.constraintId;
   }

   @Override
   public boolean isConstrained(Object value) {
      return this.isNetworkUsable((NetworkStatus)value);
   }

   protected boolean isNetworkUsable(NetworkStatus value) {
      // From Android O on, a connected but unvalidated network still counts as constrained; on
      // earlier versions only the connection is checked.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         return !value.isConnected() || !value.isValidated();
      }
      return !value.isConnected();
   }
}
