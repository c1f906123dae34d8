package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Describes an attempt to set a target fragment with a request code on a fragment.
 */
public final class SetTargetFragmentException extends FragmentException {
    private final Fragment targetFragment;
    private final int requestCode;

    public SetTargetFragmentException(Fragment fragment, Fragment targetFragment, int requestCode) {
        // The message is built before the null checks because the super call must come first; a
        // null argument shows as "null" here, then the checks below throw.
        super(fragment, "Attempting to set target fragment " + targetFragment
                + " with request code " + requestCode
                + " for fragment " + fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(targetFragment, "targetFragment");
        this.targetFragment = targetFragment;
        this.requestCode = requestCode;
    }
}
