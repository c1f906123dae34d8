/*
 * Animates the "phase" property from 0 to 1 over the given duration. ObjectAnimator changes the
 * property through its setter on this object, and the object is registered both as update listener
 * and as lifecycle listener. run starts the animation. ValueAnimator needs a Looper on the calling
 * thread.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * A job that animates its "phase" property from 0 to 1 and calls {@link #onPhaseComplete()} when the
 * animation ends or is cancelled.
 */
public abstract class PhaseAnimator extends j92
        implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener
{
    protected float startValue;
    protected float endValue;
    protected float currentPhase;
    protected ObjectAnimator animator;

    public PhaseAnimator( i92 animation, float x, float y, nV1 timeSource, View view, float startValue, float endValue, long duration )
    {
        super( animation, x, y, timeSource, view );
        this.startValue = startValue;
        this.endValue = endValue;

        animator = ObjectAnimator.ofFloat(this, "phase", new float[]{0.0f, 1.0f});
        animator.setDuration( duration );
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public void run()
    {
        animator.start();
    }

    public abstract void onPhaseComplete();

    /**
     * An IllegalArgumentException thrown by onPhaseComplete is swallowed here and in
     * onAnimationCancel.
     */
    public void onAnimationEnd( Animator animation )
    {
        try
        {
            onPhaseComplete();
        }
        catch ( IllegalArgumentException ex )
        {

        }
    }

    /**
     * On cancel of a started animation, Animator calls onAnimationCancel and then onAnimationEnd,
     * so onPhaseComplete runs twice in that case.
     */
    public void onAnimationCancel( Animator animation )
    {
        try
        {
            onPhaseComplete();
        }
        catch ( IllegalArgumentException ex )
        {

        }
    }

    public void onAnimationStart( Animator animation )
    {

    }

    public void onAnimationRepeat( Animator animation )
    {

    }
}
