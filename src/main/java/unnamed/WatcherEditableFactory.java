/*
 * Supplies one Editable.Factory that builds editables through SpannableHelper.createEditable with
 * a framework change-watcher class found by reflection, falling back to the default Editable when
 * that lookup failed.
 */
package unnamed;

import android.text.Editable;

final class WatcherEditableFactory extends Editable.Factory {
    private static volatile Editable.Factory instance;
    private static Class changeWatcherClass;
    private static final Object lock = new Object();

    private WatcherEditableFactory() {
        // The watcher class is hidden, so it is looked up reflectively
        try {
            changeWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, WatcherEditableFactory.class.getClassLoader());
        } catch (Throwable e) {}
    }

    public static Editable.Factory getInstance() {
        if (instance == null) {
            synchronized(lock) {
                // Checked again under the lock so concurrent first callers create one instance;
                // volatile makes the published instance visible to other threads.
                if (instance == null) {
                    instance = new WatcherEditableFactory();
                }
            }
        }

        return instance;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        return changeWatcherClass != null ? SpannableHelper.createEditable(changeWatcherClass, source) : super.newEditable(source);
    }
}
