/*
 * Builds each page on demand as a centre-cropped ImageView, adds it straight into the pager's
 * container and returns the view itself as the page key. destroyItem removes that same view.
 * isViewFromObject compares by identity because the key and the view are one object.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages of DashBoardActivity's pager: one image per drawable id, in the given order.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final int[] imageResources;

    public ImagePagerAdapter(Context context, int[] imageResources) {
        this.context = context;
        this.imageResources = imageResources;
    }

    @Override
    public int getCount() {
        return imageResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // position runs from 0 to getCount() minus one, so it indexes the array directly: page 2
        // shows imageResources[2].
        imageView.setImageResource(imageResources[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
