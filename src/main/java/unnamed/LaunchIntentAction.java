/*
 * Dialog callback that starts the held intent from the adapter's context on confirm and ignores
 * cancel; the edit flow uses it for linked documents.
 */
package unnamed;

import android.content.Intent;

class LaunchIntentAction implements DialogCallback {
    final DocumentsListAdapter adapter;
    final Intent intent;

    LaunchIntentAction(DocumentsListAdapter adapter, Intent intent) {
        this.adapter = adapter;
        this.intent = intent;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        this.adapter.context.startActivity(this.intent);
    }
}
