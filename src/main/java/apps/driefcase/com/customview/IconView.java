/*
 * Text view that renders its text in a font loaded from the app's assets. The constructor reads
 * the font file name from the first IconView styleable attribute, falling back to a default file.
 * applyTypeface loads the font through a static cache shared by all instances, so each asset file
 * is read once per process unless loading fails.
 */
package apps.driefcase.com.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import apps.driefcase.com.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;

/** A custom TextView for icons */
public class IconView extends AppCompatTextView {
    /**
     * Keyed by asset file name; static, so it is shared across every IconView and lives as long as
     * the class.
     */
    private static final Map typefaceCache = new HashMap();

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        String fontFilePath;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,  R.styleable.IconView);
        String fonFilePathAttr = typedArray.getString(0);
        // When the attribute is absent, a bundled default file name is used.
        if (fonFilePathAttr == null) {
            fontFilePath = "iconmoon.ttf";
        } else {
            fontFilePath = fonFilePathAttr;
        }
        applyTypeface(fontFilePath);
        typedArray.recycle();
    }

    public Typeface loadTypeface(String fontFileName) {
        Typeface typeface = (Typeface) typefaceCache.get(fontFileName);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getResources().getAssets(), fontFileName);
            // Only successful loads are cached; a load that throws leaves no entry, so the next
            // call tries the asset again.
            typefaceCache.put(fontFileName, typeface);
        }
        return typeface;
    }

    public boolean applyTypeface(String fontFileName) {
        Typeface typeface;
        try {
            typeface = loadTypeface(fontFileName);
        } catch (Exception e) {
            AppUtils.logMessage("IconView","Could not set TypeFace : " + e.getMessage());
            return false;
        }
            setTypeface(typeface);
        return true;
    }
}
