package apps.driefcase.com.activity;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;


/**
 * Shown by AlarmReceiver while the app is in the foreground: the reminder's "message" extra in a
 * dialog; closing the dialog closes the screen.
 */
public class NotificationDialogActivity extends AppBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("message");
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
