/*
 * Closes the new-vaccine confirmation dialog after setting the adapter's confirmed flag, so the
 * popup's OK button saves without asking again.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class ConfirmSaveListener implements View.OnClickListener {
    final Dialog dialog;
    final VaccineExpandableAdapter adapter;

    ConfirmSaveListener(VaccineExpandableAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        adapter.confirmed = true;
        dialog.dismiss();
    }
}
