package unnamed;

/**
 * Left with AppNavigationActivity by CameraViewActivity: when the host resumes with one set, the
 * images captured meanwhile go on to the upload screen. It carries nothing itself.
 */
public class NavigationAction {
}
