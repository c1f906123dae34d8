/*
 * Builds one horizontal ProgressBar per story and animates only the current bar from 0 to MAX over
 * storyDuration with a single ValueAnimator. startStories fills the earlier bars, empties the
 * later ones and starts the chosen one. The view never moves to the next segment by itself. A
 * finished animation, skip and reverse only notify the listener, and the caller must call
 * startStories again with the new index. setStoriesCount must run before startStories, because
 * startStories ignores any index outside the bars.
 */
package apps.driefcase.com.customview.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of progress segments, one per story. The current segment fills over the story duration;
 * when it is full the listener hears onNext, or onComplete after the last one.
 */
public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrevious();

        void onComplete();
    }

    /**
     * This is the range of every bar and also the animator's end value, so a finished animation
     * leaves the bar exactly full.
     */
    private static final int MAX = 1000;
    private final List<ProgressBar> bars = new ArrayList<>();
    private StoriesListener listener;
    private long storyDuration = 2000;
    /**
     * Stays at -1 until a segment starts, and skip and reverse do nothing while it is negative.
     */
    private int current = -1;
    private ValueAnimator animator;
    /**
     * Set while skip or reverse ends a segment, so its end does not also count as onNext.
     */
    private boolean moving;

    public StoriesProgressView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        removeAllViews();
        bars.clear();
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(2, 0, 2, 0);
            addView(bar, lp);
            bars.add(bar);
        }
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    /**
     * A new duration applies only to segments started afterwards, because a running animator keeps
     * its own duration.
     */
    public void setStoryDuration(long duration) {
        // A player that does not know the length yet reports a negative time.
        if (duration > 0) {
            storyDuration = duration;
        }
    }

    /**
     * Fills the segments before from and starts from.
     */
    public void startStories(int from) {
        // Also returns when setStoriesCount has not yet added any bars.
        if (from < 0 || from >= bars.size()) {
            return;
        }
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < from ? MAX : 0);
        }
        start(from);
        setActivated(true);
    }

    private void start(final int index) {
        cancelAnimator();
        current = index;
        // index is captured, so the end listener decides between onNext and onComplete for the
        // segment it animated, not for a later value of current.
        final ProgressBar bar = bars.get(index);
        animator = ValueAnimator.ofInt(0, MAX);
        animator.setDuration(storyDuration);
        animator.addUpdateListener(a -> bar.setProgress((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() also triggers onAnimationEnd. This per-animation flag stops a replaced
                // or stopped segment from reporting onNext.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || moving || listener == null) {
                    return;
                }
                if (index + 1 < bars.size()) {
                    listener.onNext();
                } else {
                    listener.onComplete();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void skip() {
        if (current < 0) {
            return;
        }
        moving = true;
        cancelAnimator();
        // Fills the bar and reports as if the segment had ended, but current is not advanced here.
        bars.get(current).setProgress(MAX);
        moving = false;
        if (listener == null) {
            return;
        }
        if (current + 1 < bars.size()) {
            listener.onNext();
        } else {
            listener.onComplete();
        }
    }

    public void reverse() {
        if (current < 0) {
            return;
        }
        moving = true;
        cancelAnimator();
        // Clears both the current bar and the one before it, so that restarting at current - 1
        // replays that bar from empty. At index 0 only the first bar is cleared.
        bars.get(current).setProgress(0);
        if (current > 0) {
            bars.get(current - 1).setProgress(0);
        }
        moving = false;
        if (listener != null) {
            listener.onPrevious();
        }
    }

    public void pause() {
        if (animator != null) {
            // The animator is kept, so resume continues from the same value. stop, by contrast,
            // discards it.
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }

    public void stop() {
        // Bars keep their progress, and the cancelled flag keeps the cancel from firing onNext.
        cancelAnimator();
        setActivated(false);
    }
}
