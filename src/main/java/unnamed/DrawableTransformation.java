/*
 * Lets a Bitmap transformation run on Drawable resources in Glide. The drawable is drawn into a
 * pooled bitmap at the target size, the wrapped transformation runs on that bitmap, and the result
 * is wrapped back into a drawable resource. When the conversion to a bitmap fails, isRequired
 * decides between throwing and passing the original through. Equality, hash code and disk cache
 * key all come only from the wrapped transformation.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.security.MessageDigest;

public class DrawableTransformation implements Transformation {

    private final Transformation wrapped;


    /**
     * When false, a drawable that cannot be converted to a bitmap is returned unchanged instead of
     * failing the load.
     */
    private final boolean isRequired;

    /**
     * Constructor for the DrawableTransform.
     *
     * @param wrapped    The Bitmap transformation.
     * @param isRequired True only if the transformation is required
     */
    public DrawableTransformation(Transformation wrapped, boolean isRequired) {
        this.wrapped = wrapped;
        this.isRequired = isRequired;
    }

    private Resource bitmapToDrawable(Context context, Resource bitmapResource) {
        return DrawableUtil.obtain(context.getResources(), bitmapResource);
    }

    @Override

    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        BitmapPool bitmapPool = com.bumptech.glide.Glide.get(context).getBitmapPool();
        Drawable drawableResourceOrig = (Drawable) resource.get();

        Resource bitmapResourceOrig =
                DrawableToBitmap.convert(bitmapPool, drawableResourceOrig, outWidth, outHeight);

        if (bitmapResourceOrig == null) {
            if (isRequired)
                throw new IllegalArgumentException(
                        "Unable to convert " + drawableResourceOrig + " to a Bitmap");
            else  // Since the transformation is not required just return the original drawable
                return resource;
        }
        Resource transformedResource = wrapped.transform(context, bitmapResourceOrig, outWidth, outHeight);

        // The wrapped transformation returned its input unchanged. The intermediate bitmap is
        // therefore recycled and the original drawable resource returned, so no new drawable is
        // built for identical pixels.
        if (transformedResource.equals(bitmapResourceOrig)) {
            transformedResource.recycle();
            return resource;
        }
        return bitmapToDrawable(context, transformedResource);
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }

    public Transformation getTransformation() {
        return this;
    }

    /**
     * Two instances with equal wrapped transformations are equal even if their isRequired values
     * differ. This is consistent with hashCode and updateDiskCacheKey, which also ignore that
     * flag.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof DrawableTransformation) {
            DrawableTransformation that = (DrawableTransformation) other;
            return wrapped.equals(that.wrapped);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }
}
