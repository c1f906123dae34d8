/*
 * Static helpers that resolve a drawable or a color state list for a resource id against the given
 * context, each delegating to another helper.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public abstract class DrawableLoader {
    public static Drawable getDrawable(Context context, int i) {
        return androidx.appcompat.widget.B.g().i(context, i);
    }

    public static ColorStateList getColorStateList(Context context, int i) {
        return ContextResourceHelper.getColorStateList(context, i);
    }
}
