/*
 * All state is static: the tracked activity, the single dialog and the activity that owns it, so
 * every getInstance variant and LoadingDialog work on the same dialog. Handing a context to
 * getInstance(context) or its other names records that context's activity and, the first time,
 * registers ActivityTracker to follow later activities. show builds a non-cancelable
 * ProgressDialog over the tracked activity or keeps one already showing there; hide dismisses it
 * and clears the owner.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import apps.driefcase.com.R;

import java.lang.ref.WeakReference;

/**
 * The app's one progress loader: a modal progress dialog shown over the current activity while a
 * request runs. The current activity is the one last handed in (getInstance(context) and its
 * other names) or, once any context was handed in, the one last started or resumed. show and
 * hide may be called from any thread; they run on the main thread.
 */
public class LoaderManager {

    private static final LoaderManager INSTANCE = new LoaderManager();
    /**
     * Weak, so a finished activity held here can still be garbage collected.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Set once, so the lifecycle callbacks are registered a single time.
     */
    private static boolean tracking;
    private static Dialog dialog;
    /**
     * Records which activity the dialog was shown over, so show can tell a dialog to keep from one
     * left over another activity.
     */
    private static Activity dialogOwner;

    /**
     * Protected rather than private so LoadingDialog can extend it; the instance itself holds no
     * state.
     */
    protected LoaderManager() {
    }

    public static LoaderManager getInstance() {
        return INSTANCE;
    }

    public static LoaderManager getInstance(Context context) {
        track(context);
        return INSTANCE;
    }

    public static LoaderManager instance() {
        return getInstance();
    }

    public static LoaderManager instance(Context context) {
        return getInstance(context);
    }

    public static LoaderManager with(Context context) {
        return getInstance(context);
    }

    public static LoaderManager from(Context context) {
        return getInstance(context);
    }

    public static LoaderManager forContext(Context context) {
        return getInstance(context);
    }

    public static LoaderManager init(Context context) {
        return getInstance(context);
    }

    public static LoaderManager getCurrent() {
        return getInstance();
    }

    /** The loader dialog shown over the given activity, or null when none is showing there. */
    public static Dialog getDialog(Activity activity) {
        // Returns null for any other activity, even while the dialog is showing elsewhere.
        return dialogOwner == activity && dialog != null && dialog.isShowing() ? dialog : null;
    }

    public void show() {
        runOnMain(() -> {
            Activity activity = current.get();
            // With no tracked activity, or one that is finishing, nothing is shown and no error is
            // raised.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Repeated show calls over the same activity keep one dialog instead of stacking them;
            // a single hide then closes it however many shows came before.
            if (dialog != null && dialog.isShowing() && dialogOwner == activity) {
                return;
            }
            // Closes a dialog left over another activity before the new one is created.
            close();
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(R.string.loader_please_wait));
            // Not cancelable, so back cannot close it; only hide or the owner's destruction clears
            // it.
            progress.setCancelable(false);
            dialog = progress;
            dialogOwner = activity;
            progress.show();
        });
    }

    public void hide() {
        runOnMain(LoaderManager::close);
    }

    public void dismiss() {
        hide();
    }

    public void showLoader() {
        show();
    }

    public void hideLoader() {
        hide();
    }

    public void showProgress() {
        show();
    }

    public void hideProgress() {
        hide();
    }

    private static void close() {
        try {
            // dismiss can throw IllegalArgumentException once the owner's window is gone; that is
            // swallowed and the fields are cleared anyway.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The window was already gone with its activity.
        }
        dialog = null;
        dialogOwner = null;
    }

    private static void runOnMain(Runnable task) {
        // On the main thread the task runs at once; from other threads it is posted and runs
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    private static void track(Context context) {
        if (context == null) {
            return;
        }
        Context base = context;
        // Unwraps wrappers until an Activity turns up; the getBaseContext() != base check keeps a
        // wrapper that returns itself from looping forever.
        while (!(base instanceof Activity) && base instanceof ContextWrapper && ((ContextWrapper) base).getBaseContext() != base) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        // An application or service context updates nothing here but can still turn on tracking
        // below.
        if (base instanceof Activity) {
            current = new WeakReference<>((Activity) base);
        }
        // Example: a first call with an application context registers the tracker, and each
        // activity created, started or resumed afterwards becomes current.
        if (!tracking && context.getApplicationContext() instanceof Application) {
            tracking = true;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /** Follows the activity in front so getInstance() can show over it. */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Created, started and resumed all set current, so on returning to a screen the resumed
         * one is current again.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            current = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            current = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            current = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the references are dropped; the window goes with the destroyed activity, so
            // dismiss is not called here.
            if (dialogOwner == activity) {
                dialog = null;
                dialogOwner = null;
            }
            // Clears current only if the destroyed activity is still the tracked one, so a newer
            // activity's entry survives.
            if (current.get() == activity) {
                current = new WeakReference<>(null);
            }
        }
    }
}
