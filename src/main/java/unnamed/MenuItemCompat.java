/*
 * Static helpers that set menu-item properties across platform levels. Each setter first checks
 * whether the item implements SupportMenuItem and, if so, hands the value to it. Otherwise, on
 * Android O (API 26) and later, it calls the matching framework MenuItem method through the nested
 * MenuItemApi; on earlier versions it does nothing. The setters return nothing, so callers cannot
 * tell whether a value was applied. MenuItemApi holds the direct framework calls, including
 * getters and a combined shortcut setter.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;

public abstract class MenuItemCompat {
    /**
     * Returns whatever SupportMenuItem.setSupportActionProvider returns for support items, and the
     * untouched item for any other item.
     */
    public static MenuItem setActionProvider(MenuItem menuItem, ActionProvider actionProvider) {
        if (menuItem instanceof SupportMenuItem) {
            return ((SupportMenuItem) menuItem).setSupportActionProvider(actionProvider);
        }
        // There is no framework fallback here even on newer platforms, so a plain MenuItem gets no
        // provider, only this log warning.
        Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
        return menuItem;
    }

    /**
     * Example: a plain framework MenuItem on API 25 skips both branches, so neither the shortcut
     * nor its modifiers are set.
     */
    public static void setAlphabeticShortcut(MenuItem menuItem, char alphaChar, int alphaModifiers) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setAlphabeticShortcut(alphaChar, alphaModifiers);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setAlphabeticShortcut(menuItem, alphaChar, alphaModifiers);
        }
    }

    public static void setContentDescription(MenuItem menuItem, CharSequence charSequence) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setContentDescription(charSequence);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setContentDescription(menuItem, charSequence);
        }
    }

    /**
     * Passing the list does not set a tint mode; setIconTintMode is a separate call with the same
     * support and API checks.
     */
    public static void setIconTintList(MenuItem menuItem, ColorStateList colorStateList) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setIconTintList(colorStateList);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setIconTintList(menuItem, colorStateList);
        }
    }

    public static void setIconTintMode(MenuItem menuItem, PorterDuff.Mode mode) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setIconTintMode(mode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setIconTintMode(menuItem, mode);
        }
    }

    public static void setNumericShortcut(MenuItem menuItem, char numericChar, int numericModifiers) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setNumericShortcut(numericChar, numericModifiers);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setNumericShortcut(menuItem, numericChar, numericModifiers);
        }
    }

    public static void setTooltipText(MenuItem menuItem, CharSequence charSequence) {
        if (menuItem instanceof SupportMenuItem) {
            ((SupportMenuItem) menuItem).setTooltipText(charSequence);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setTooltipText(menuItem, charSequence);
        }
    }

    /**
     * The outer setters reach these methods only after their SDK_INT check, keeping API 26
     * framework calls off older platforms; each returns the framework call's result unchanged.
     */
    static abstract class MenuItemApi {
        static MenuItem setAlphabeticShortcut(MenuItem menuItem, char alphaChar, int alphaModifiers) {
            return menuItem.setAlphabeticShortcut(alphaChar, alphaModifiers);
        }

        static MenuItem setContentDescription(MenuItem menuItem, CharSequence charSequence) {
            return menuItem.setContentDescription(charSequence);
        }

        static MenuItem setIconTintList(MenuItem menuItem, ColorStateList colorStateList) {
            return menuItem.setIconTintList(colorStateList);
        }

        static MenuItem setIconTintMode(MenuItem menuItem, PorterDuff.Mode mode) {
            return menuItem.setIconTintMode(mode);
        }

        static MenuItem setNumericShortcut(MenuItem menuItem, char numericChar, int numericModifiers) {
            return menuItem.setNumericShortcut(numericChar, numericModifiers);
        }

        static MenuItem setTooltipText(MenuItem menuItem, CharSequence charSequence) {
            return menuItem.setTooltipText(charSequence);
        }

        /**
         * The getters read back what was stored on the framework item and have no support-item
         * branch.
         */
        static CharSequence getContentDescription(MenuItem menuItem) {
            return menuItem.getContentDescription();
        }

        static int getAlphabeticModifiers(MenuItem menuItem) {
            return menuItem.getAlphabeticModifiers();
        }

        static ColorStateList getIconTintList(MenuItem menuItem) {
            return menuItem.getIconTintList();
        }

        static PorterDuff.Mode getIconTintMode(MenuItem menuItem) {
            return menuItem.getIconTintMode();
        }

        static int getNumericModifiers(MenuItem menuItem) {
            return menuItem.getNumericModifiers();
        }

        /**
         * Sets both shortcut characters and both modifier masks in a single framework call,
         * numeric pair first.
         */
        static MenuItem setShortcut(MenuItem menuItem, char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
            return menuItem.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
        }

        static CharSequence getTooltipText(MenuItem menuItem) {
            return menuItem.getTooltipText();
        }
    }
}
