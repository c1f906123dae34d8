/*
 * Checks a screen the way a user meets it. Each entry point first runs lay, which drains the main
 * looper and gives an unlaid root the display's full size. faults and look then walk the tree with
 * visit, collecting views that should be seen but are 0 px or outside the window, and look also
 * writes a text listing and a picture. tap checks that the control is shown and on the window,
 * hit-tests with taker to find which view a finger at its middle would reach, then dispatches a
 * press and a release. name gives every message a readable label.
 */
package apps.driefcase.com;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A screen as a user sees it: each shown view's place and size, the controls that are 0 px or off the window, and a
 * touch at a control's middle as a finger gives it. Run with native graphics for a picture (target/screens).
 */
public final class Screens {

    private Screens() {
    }

    /** The shown views with an id or a word that are 0 px or out of the window (outside a list or scroll view). */
    public static List<String> faults(View root) {
        // faults calls visit without a writer, so it only collects and prints nothing.
        List<String> found = new ArrayList<>();
        lay(root);
        // The window is the root's own bounds, because view places come from getLocationInWindow,
        // which measures from the root's origin.
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        visit(root, false, window, found, null);
        return found;
    }

    /** Writes name.png (the window drawn) and name.txt (each shown view, its place and size) to target/screens. */
    public static List<String> look(View root, String name) throws IOException {
        File dir = new File("target/screens");
        dir.mkdirs();
        // The faults come first, so the lay they run is done before the listing's positions are
        // read.
        List<String> found = faults(root);
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"))) {
            Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
            // A second walk, this time with the writer; its faults go to a throwaway list, since
            // found already holds them.
            visit(root, false, window, new ArrayList<>(), out);
            for (String fault : found) {
                out.println("FAULT " + fault);
            }
        }
        // A root of 0 px cannot back a bitmap, so then only the text file is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return found;
    }

    /** Touches the control's middle, as a finger would; fails when it is 0 px, off the window, or another view takes the touch. */
    public static void tap(View control) {
        View root = control.getRootView();
        lay(root);
        // isShown also fails when an ancestor is hidden, not just the control itself.
        if (!control.isShown() || control.getWidth() == 0 || control.getHeight() == 0) {
            throw new AssertionError(name(control) + " is not shown or is 0 px");
        }
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        // Example: a 200 x 100 button at 100,2000 on a 1920 px tall root gives a middle of
        // 200,2050, which is past the bottom edge.
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            throw new AssertionError(name(control) + " is off the window at " + x + "," + y);
        }
        // taker sees the tree as the touch does, so an overlay drawn above the control is found
        // instead of it.
        View taker = taker(root, x, y);
        // Climbs from the control toward the root looking for taker. Meeting it is accepted only
        // when the control is not itself clickable, as when a row takes its child's touch.
        // Reaching the root without accepting means something else gets the touch. If taker is the
        // control, the loop does not run.
        for (View v = control; taker != control; v = (View) v.getParent()) {
            if (v == taker && !control.isClickable()) {
                break; // a row or card that takes its child's touch
            }
            if (!(v.getParent() instanceof View)) {
                throw new AssertionError("a touch on " + name(control) + " reaches " + (taker == null ? "nothing" : name(taker)));
            }
        }
        long down = SystemClock.uptimeMillis();
        // Press and release at the same point, 50 ms apart, form a plain tap rather than a long
        // press or a drag.
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(press);
        root.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
        // A view runs its click on release by posting it, so the looper must run for the click
        // listener to fire before tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void lay(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        // A root that was never attached has width 0 and needs its own measure and layout. One
        // already laid out and not asking again is left alone.
        if (root.isLayoutRequested() || root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
    }

    /** The view that a touch at x,y is given to: the deepest one there that takes touches, drawn last first. */
    private static View taker(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Places are in window coordinates, so each view checks x and y against its own window
        // rectangle, not its parent's.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, because a later child is drawn over an
            // earlier one and gets the touch first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taken = taker(group.getChildAt(i), x, y);
                if (taken != null) {
                    return taken;
                }
            }
        }
        // Scrolling containers and edit boxes take touches even when not clickable. A view that
        // takes nothing passes the touch up, which here means returning null to the parent's loop.
        boolean takes = view.isClickable() || view.isLongClickable() || view instanceof EditText
                || view instanceof ScrollView || view instanceof NestedScrollView || view instanceof RecyclerView
                || view instanceof AbsListView || view instanceof ViewPager || view instanceof HorizontalScrollView;
        return takes && view.isEnabled() ? view : null;
    }

    private static void visit(View view, boolean scrolled, Rect window, List<String> found, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect place = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        String word = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        if (out != null) {
            out.println(name(view) + " " + place.toShortString() + " " + view.getWidth() + "x" + view.getHeight()
                    + (word.isEmpty() ? "" : " \"" + word.replace('\n', ' ') + "\"")
                    + (view.isClickable() ? " clickable" : ""));
        }
        // App resource ids have 0x7f as their top byte: for example 0x7f0a0123 >>> 24 is 0x7f,
        // while framework ids start 0x01 and are not counted. A view with text counts even without
        // an id.
        boolean used = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f || !word.isEmpty();
        // Skips a non-clickable, unbackgrounded view that is a blank TextView or an empty group.
        // Such a view is 0 px until the code fills it.
        boolean empty = !view.isClickable() && view.getBackground() == null && (word.isEmpty() && view instanceof TextView
                || view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 0); // filled later by the code
        // Checks in order, one fault per view: 0 px in either direction, then wholly outside the
        // window, then a clickable view partly outside. The last two are skipped below any
        // scrolling ancestor, whose content may lie beyond the window.
        if (used && !empty) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                found.add(name(view) + " is 0 px (" + view.getWidth() + "x" + view.getHeight() + ")");
            } else if (!scrolled && !Rect.intersects(window, place)) {
                found.add(name(view) + " is off the window at " + place.toShortString());
            } else if (!scrolled && !window.contains(place) && view.isClickable()) {
                found.add(name(view) + " runs off the window at " + place.toShortString());
            }
        }
        if (view instanceof ViewGroup) {
            // Once true, scrolled stays true for the whole subtree, so a grandchild of a list is
            // still exempt from the position checks.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof HorizontalScrollView || view instanceof RecyclerView || view instanceof AbsListView
                    || view instanceof ViewPager || view instanceof ViewPager2;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visit(group.getChildAt(i), scrolls, window, found, out);
            }
        }
    }

    private static String name(View view) {
        String id = "";
        try {
            // getResourceEntryName throws a RuntimeException for ids with no resource entry, such
            // as ids made in code. The id is then shown in hex, for example #7f0a0123.
            id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException none) {
            id = "#" + Integer.toHexString(view.getId());
        }
        return view.getClass().getSimpleName() + id;
    }
}
