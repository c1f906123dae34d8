/*
 * Glide bitmap transformation that cuts profile pictures to a circle of the requested output size
 * by handing the crop to Glide's circleCrop helper. Glide compares transformations through equals,
 * hashCode and the disk cache key, and all three are fixed for the class, so every instance shares
 * the same cached results.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops a profile picture to a circle.
 */
public class ProfileImageTransformation extends BitmapTransformation {
    /**
     * The disk cache key depends only on these bytes, so every instance writes one shared cache
     * entry per image and size.
     */
    private static final byte[] ID = "unnamed.ProfileImageTransformation".getBytes(StandardCharsets.UTF_8);

    public ProfileImageTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProfileImageTransformation;
    }

    @Override
    public int hashCode() {
        // A constant hash taken from the ID length, matching equals, which treats all instances as
        // equal.
        return ID.length;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
