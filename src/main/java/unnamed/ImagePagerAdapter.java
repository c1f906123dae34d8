/*
 * Pages through one document's images, decrypting each lazily. instantiateItem builds an ImageView
 * for a page, decrypts the encrypted file to the page's target path only when that target is
 * missing, then decodes the decrypted file into the view. imagePaths and decryptedPaths are
 * parallel lists indexed by page, and getCount uses imagePaths, so decryptedPaths needs at least
 * as many entries. Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages,
 * which onPermissionGranted uses to draw them again.
 */
package unnamed;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.PreviewImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The pages of one downloaded document. Page i is decrypted with the document's key from
 * imagePaths[i] into decryptedPaths[i] the first time it is shown.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList imagePaths;
    private final ArrayList decryptedPaths;
    private final String documentId;

    public ImagePagerAdapter(Activity activity, ArrayList imagePaths, ArrayList decryptedPaths, String documentId) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.decryptedPaths = decryptedPaths;
        this.documentId = documentId;
    }

    /**
     * Storage access came back: the pages are drawn again.
     */
    public void onPermissionGranted() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        File decrypted = new File((String) decryptedPaths.get(position));
        try {
            // An existing decrypted file is reused as it is. The key, looked up under the current
            // user id and this document id, is fetched only when decryption is needed.
            if (!decrypted.exists()) {
                String key = DriefCaseApplication.getAppStorage().getDownloadSecretKey(DriefCaseApplication.getAppUserId(), documentId);
                PreviewImageActivity.decryptFile(key, decrypted, new FileInputStream((String) imagePaths.get(position)));
            }
            // Decoded at full size, with no sampling.
            imageView.setImageBitmap(BitmapFactory.decodeFile(decrypted.getPath()));
        } catch (Exception e) {
            // A missing source, key failure or decode error is logged, and the page stays a blank
            // ImageView, still added below so the pager keeps a view for this position.
            AppUtils.logError("ImagePagerAdapter", "Page " + position + " could not be shown", e);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the ImageView itself, as isViewFromObject expects, so it can be
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so a data-set change rebuilds each page instead of keeping
        // old views.
        return POSITION_NONE;
    }
}
