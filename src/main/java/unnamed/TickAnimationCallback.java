/*
 * Keeps the payment success tick replaying. Each time the animated drawable finishes, a restart is
 * posted on the tick image view one second later, using the stored drawable rather than the
 * callback argument.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;

class TickAnimationCallback extends Animatable2.AnimationCallback {
    final PaymentStatusCallback owner;
    final AnimatedVectorDrawable drawable;
    TickAnimationCallback(PaymentStatusCallback owner, AnimatedVectorDrawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        ScanAndPayV3WebViewFragment.getTickImageView(owner.fragment).postDelayed(this.drawable::start, 1000);
    }
}
