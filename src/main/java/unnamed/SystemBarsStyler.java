/*
 * Sets the status and navigation bar colors from two BarStyle values, with the status color
 * resolved by the dark flag, and requests light bar icons only when not dark.
 */
package unnamed;

import android.view.View;
import android.view.Window;

final class SystemBarsStyler implements SystemBarsController {
    public SystemBarsStyler() {}

    @Override // unnamed.SystemBarsController
    public void applyBarStyles(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean isDark, boolean themeChanged) {
        ac2.b(window, false);
        window.setStatusBarColor(statusBarStyle.resolveColor(isDark));
        window.setNavigationBarColor(navigationBarStyle.getColor());
        new SystemBarAppearance(window, view).setLightBars(!isDark);
    }
}
