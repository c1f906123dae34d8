/*
 * Sets a view's left, top, right and bottom through View.setLeftTopRightBottom. After one
 * NoSuchMethodError the static flag stops every later call, on any instance, from trying again.
 */
package unnamed;

import android.view.View;

abstract class ViewBoundsSetter extends ViewLayoutBase {
    private static boolean sHasApi = true;

    abstract static class BoundsApi {
        static void applyBounds(View view, int left, int top, int right, int bottom) {
            view.setLeftTopRightBottom(left, top, right, bottom);
        }
    }

    @Override
    public void setLayoutBounds(View view, int left, int top, int right, int bottom) {
        if (sHasApi) {
            try {
                BoundsApi.applyBounds(view, left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                sHasApi = false;
            }
        }
    }
}
