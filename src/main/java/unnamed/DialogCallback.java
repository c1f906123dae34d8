package unnamed;

/**
 * Button callbacks of the app's dialogs. A dialog calls onConfirm for its positive button and
 * onCancel for its negative one (onDialogSubmit / onDialogCancel lead to them). Screens name these
 * handlers in several ways, so each name passes on to the next one of the same kind; a screen
 * overrides the one it uses.
 */
public interface DialogCallback {

    default void onDialogSubmit() {
        onConfirm();
    }

    default void onConfirm() {
        onPositive();
    }

    default void onPositive() {
        onPositiveClick();
    }

    default void onPositiveClick() {
        onOk();
    }

    default void onOk() {
        onConfirmed();
    }

    default void onConfirmed() {
        onFinish();
    }

    default void onFinish() {
        onLeave();
    }

    default void onLeave() {
        onVerify();
    }

    default void onVerify() {
        onOpenSettings();
    }

    default void onOpenSettings() {
        onOptInConfirmed();
    }

    default void onOptInConfirmed() {
    }

    default void onDialogCancel() {
        onCancel();
    }

    default void onCancel() {
        onNegative();
    }

    default void onNegative() {
        onNegativeClick();
    }

    default void onNegativeClick() {
        onCancelled();
    }

    default void onCancelled() {
        onDismiss();
    }

    default void onDismiss() {
        onDismissed();
    }

    default void onDismissed() {
        onClose();
    }

    default void onClose() {
        onStay();
    }

    default void onStay() {
        onSkip();
    }

    default void onSkip() {
        onNotNow();
    }

    default void onNotNow() {
        onOptInCancelled();
    }

    default void onOptInCancelled() {
    }
}
