/*
 * Holds animatable anchor, position, scale, rotation and opacity values, plus optional skew and
 * skew-axis values, and turns the current anchor, position, scale and rotation into an
 * android.graphics.Matrix. The same host, listener or progress value is passed to every value, and
 * the two optional ones are skipped when absent. Both matrix getters reset and refill one shared
 * Matrix field, so each call overwrites what the previous call returned.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;

public class AnimatableTransform
{
    private final AnimatableValue anchor;
    private final AnimatableValue position;
    private final AnimatableValue scale;
    private final AnimatableValue rotation;
    private final AnimatableValue opacity;
    private final AnimatableValue skew;
    private final AnimatableValue skewAxis;

    /**
     * Reused by getMatrix and getMatrixAtProgress, so a reference returned by either changes on
     * the next call of either.
     */
    private final Matrix matrix = new Matrix();

    public AnimatableTransform(TransformConfig transformConfig)
    {
        anchor = transformConfig.c().a();
        position = transformConfig.f().a();
        scale = transformConfig.h().a();
        rotation = transformConfig.g().a();
        opacity = transformConfig.e().a();

        // skew and skewAxis stay null when the config has no part for them, which is why every
        // other method null-checks them.
        if (transformConfig.i() != null)
        {
            skew = transformConfig.i().a();
        }
        else
        {
            skew = null;
        }

        if (transformConfig.d() != null)
        {
            skewAxis = transformConfig.d().a();
        }
        else
        {
            skewAxis = null;
        }
    }

    public void addAnimationsTo(ContentHost contentHost)
    {
        contentHost.h(anchor);
        contentHost.h(position);
        contentHost.h(scale);
        contentHost.h(rotation);
        contentHost.h(opacity);

        if (skew != null)
        {
            contentHost.h(skew);
        }
        if (skewAxis != null)
        {
            contentHost.h(skewAxis);
        }
    }

    public void addListener(AnimatableValue.a listener)
    {
        anchor.a(listener);
        position.a(listener);
        scale.a(listener);
        rotation.a(listener);
        opacity.a(listener);
        if (skew != null)
        {
            skew.a(listener);
        }
        if (skewAxis != null)
        {
            skewAxis.a(listener);
        }
    }

    /**
     * Matches the property by identity against the LottieProperty constants. It returns false for
     * any other property, and for the skew or skew-axis property when that value is absent, so the
     * caller can tell the callback was not attached.
     */
    public boolean setValueCallback(Object property, LottieValueCallback callback)
    {
        if (property == LottieProperty.e)
        {
            anchor.m(callback);
        }
        else if (property == LottieProperty.f)
        {
            position.m(callback);
        }
        else if (property == LottieProperty.i)
        {
            scale.m(callback);
        }
        else if (property == LottieProperty.j)
        {
            rotation.m(callback);
        }
        else if (property == LottieProperty.c)
        {
            opacity.m(callback);
        }
        else if (property == LottieProperty.u && skew != null)
        {
            skew.m(callback);
        }
        else if (property == LottieProperty.v && skewAxis != null)
        {
            skewAxis.m(callback);
        }
        else
        {
            return false;
        }
        return true;
    }

    public AnimatableValue getSkewAxis()
    {
        return skewAxis;
    }

    public Matrix getMatrix()
    {
        // Each step is pre-concatenated, so a point is transformed in the reverse order of the
        // calls: minus anchor, then scale, then rotation, then plus position. For example, with
        // anchor (10,0), scale (2,2), no rotation and position (100,50), the point (15,0) becomes
        // (5,0), then (10,0), then (110,50). Identity steps are skipped because reset already left
        // an identity matrix.
        matrix.reset();
        PointF currentPosition = (PointF) position.h();

        if (currentPosition.x != 0 || currentPosition.y != 0)
        {
            matrix.preTranslate(currentPosition.x, currentPosition.y);
        }

        float rotationDegrees = (float) rotation.h();

        if (rotationDegrees != 0f)
        {
            matrix.preRotate(rotationDegrees);
        }

        ScaleXY currentScale = (ScaleXY) scale.h();

        if (currentScale.a() != 1f || currentScale.b() != 1f)
        {
            matrix.preScale(currentScale.a(), currentScale.b());
        }

        PointF anchorPoint = (PointF) anchor.h();

        if (anchorPoint.x != 0 || anchorPoint.y != 0)
        {
            matrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
        }

        return matrix;
    }

    public Matrix getMatrixAtProgress(float progress)
    {
        PointF currentPosition = (PointF) position.h();
        PointF anchorPoint = (PointF) anchor.h();
        ScaleXY currentScale = (ScaleXY) scale.h();
        float rotationDegrees = (float) rotation.h();

        // Interpolates from identity at progress 0. Translation grows linearly with progress.
        // Scale is raised to the power of progress, so a scale of 4 at progress 0.5 gives 2.
        // Rotation is multiplied by progress and pivots on the anchor point instead of translating
        // by it. Opacity and skew play no part here.
        matrix.reset();
        matrix.preTranslate(currentPosition.x * progress, currentPosition.y * progress);
        matrix.preScale((float) Math.pow(currentScale.a(), progress), (float) Math.pow(currentScale.b(), progress));
        matrix.preRotate(rotationDegrees * progress, anchorPoint.x, anchorPoint.y);
        return matrix;
    }

    public AnimatableValue getOpacity()
    {
        return opacity;
    }

    public AnimatableValue getSkew()
    {
        return skew;
    }

    public void setProgress(float progress)
    {
        anchor.l(progress);
        position.l(progress);
        scale.l(progress);
        rotation.l(progress);
        opacity.l(progress);
        if (skew != null)
        {
            skew.l(progress);
        }
        if (skewAxis != null)
        {
            skewAxis.l(progress);
        }
    }
}
