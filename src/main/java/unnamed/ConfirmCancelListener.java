/*
 * Closes the new-vaccine confirmation dialog after clearing the adapter's confirmed flag, so the
 * popup's OK button asks again before saving.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class ConfirmCancelListener implements View.OnClickListener {
    final Dialog dialog;
    final VaccineExpandableAdapter adapter;

    ConfirmCancelListener(VaccineExpandableAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        adapter.confirmed = false;
        dialog.dismiss();
    }
}
