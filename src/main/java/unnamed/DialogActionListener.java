package unnamed;

/**
 * Button callbacks of a message or confirm dialog, as some screens name them.
 */
public interface DialogActionListener extends DialogCallback {
}
