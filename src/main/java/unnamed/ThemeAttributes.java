/*
 * Reads values from a context's theme by attribute id. resolveThemeAttr asks the theme to resolve
 * the attribute and returns null when it is not found; every getter builds on it. The
 * default-returning getters also fall back when the value has another type. The throwing getters
 * raise IllegalArgumentException whose message names the caller and the attribute's resource name.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public abstract class ThemeAttributes {
    public static boolean getThemeBoolean(Context context, int attr, boolean defaultIfAbsent) {
        TypedValue value = resolveThemeAttr(context, attr);
        if (value != null) {
            if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
                // Any nonzero data word counts as true.
                return value.data != 0;
            }
        }
        return defaultIfAbsent;
    }

    public static int getThemeIntOrDefault(Context context, int attr, int defaultIfAbsent) {
        TypedValue value = resolveThemeAttr(context, attr);
        if (value != null) {
            // Only decimal integers are accepted; a hex integer or any other type returns the
            // default.
            if (value.type == TypedValue.TYPE_INT_DEC) {
                return value.data;
            }
        }
        return defaultIfAbsent;
    }

    public static int getThemeIntOrThrow(Context context, int attr, String checkMessage) {
        // Returns the data word without checking the value's type.
        return getThemeValueOrThrow(context, attr, checkMessage).data;
    }

    public static TypedValue getThemeValueOrThrow(Context context, int attr, String checkMessage) {
        TypedValue value = resolveThemeAttr(context, attr);
        if (value != null) {
            return value;
        }
        throw new IllegalArgumentException(
                String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                        checkMessage, context.getResources().getResourceName(attr)));
    }

    public static TypedValue getViewThemeValueOrThrow(View view, int resId) {
        Class<? extends View> viewClass = view.getClass();
        String canonicalName = viewClass.getCanonicalName();
        // The view's class canonical name becomes the caller named in the error message, and the
        // view's own context supplies the theme.
        return getThemeValueOrThrow(view.getContext(), resId, canonicalName);
    }

    public static TypedValue resolveThemeAttr(Context context, int resId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true follows references, so an attribute that points to another resource yields
        // the final value rather than the reference.
        boolean attributeFound = theme.resolveAttribute(resId, typedValue, true);
        return attributeFound ? typedValue : null;
    }
}
