package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Raised when the target fragment of a fragment is requested.
 */
public final class TargetFragmentException extends FragmentException {
    public TargetFragmentException(Fragment fragment) {
        super(checkFragment(fragment), "Attempting to get target fragment from fragment " + fragment);
    }

    /**
     * Runs as a super argument, so the null check happens before the superclass constructor.
     */
    private static Fragment checkFragment(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        return fragment;
    }
}
