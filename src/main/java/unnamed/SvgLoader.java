package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a provider logo given as an ".svg" address into an image view. Glide has no SVG decoder
 * here, so a logo it cannot decode leaves the view empty.
 */
public class SvgLoader {

    public static void load(Activity activity, Uri uri, ImageView target) {
        if (activity == null || activity.isFinishing() || uri == null) {
            return;
        }
        Glide.with(activity).load(uri).into(target);
    }
}
