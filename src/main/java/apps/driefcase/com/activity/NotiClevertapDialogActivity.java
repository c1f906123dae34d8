/*
 * Shows a dialog-styled screen for a push notification, filled from the message, Title and
 * imageURL intent extras, and records a "Push Notification" event with CleverTap. onCreate builds
 * a CleverTap instance from values in AppConstants, registers this activity as its sync listener
 * and pushes the event. onDestroy removes that listener and clears the static activity field if it
 * still points here. The close button is the only way out, since touching outside the dialog is
 * disabled.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CleverTapInstanceConfig;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.AppLogger;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.CleverTapListener;

public class NotiClevertapDialogActivity extends AppBaseAppCompatActivity implements CleverTapListener {

	/**
	 * Public static handle to the latest instance; only the instance it refers to resets it.
	 */
	public static Activity activity;
	private Button closeButton;
	private String message;
	private TextView messageText;
	private TextView titleText;
	private CleverTapAPI cleverTapInstance;
	private ImageView titleImage;
	private String title;
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setContentView(R.layout.activity_noticlevertap_dialog);
		DriefCaseApplication.setHostContext(this);
		activity = NotiClevertapDialogActivity.this;
		View mainView = findViewById(R.id.container);
		AppConstants.applyFontRecursively((ViewGroup) mainView);
		message = getIntent().getStringExtra("message");
		title = getIntent().getStringExtra("Title");
		imageUrl = getIntent().getStringExtra("imageURL");
		AppLogger.log("Message", message);
		setFinishOnTouchOutside(false);
		ActivityManager am = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);
		List taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = ((ActivityManager.RunningTaskInfo) taskInfo.get(0)).baseActivity;
		String lCurrentActivity = componentInfo.getClassName();
		// Logs the class name of the base activity of the top running task.
		AppLogger.log("lCurrentActivity", " @@ " + lCurrentActivity);
		closeButton = findViewById(R.id.btnClose);
		titleImage = findViewById(R.id.title);
		messageText = findViewById(R.id.txt_notificationtext);
		messageText.setText(message);
		titleText = findViewById(R.id.txt_title);
		// When an extra is missing, the title text and image keep whatever the layout gives them;
		// the image is made visible only for a non-null URL, and Picasso loads it into the view.
		if (title != null) {
			titleText.setText(title);
		}
		if (imageUrl != null) {
			titleImage.setVisibility(View.VISIBLE);
			Picasso.get().load(imageUrl).into(titleImage);
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An exception here is only logged; if it happens before cleverTapInstance is assigned,
		// the field stays null and the event below is skipped.
		try {
			CleverTapInstanceConfig thisInstance = CleverTapInstanceConfig.createInstance(getApplicationContext(), AppConstants.tenantCode, AppConstants.cipherSpec);
			thisInstance.setDebugLevel(CleverTapAPI.LogLevel.DEBUG);
			thisInstance.enablePersonalization(true);
			thisInstance.useGoogleAdId(true);
			thisInstance.setBackgroundSync(true);
			cleverTapInstance = CleverTapAPI.instanceWithConfig(getApplicationContext(), thisInstance);
			cleverTapInstance.enablePersonalization();
			cleverTapInstance.setSyncListener(this);
		} catch (Exception exception) {
			AppLogger.logError("NotiClevertapDialogActivity", "Msg==", exception.fillInStackTrace());
		}
		if (cleverTapInstance != null) {
			cleverTapInstance.pushEvent("Push Notification");
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches only while the listener is still this activity, so a listener set elsewhere in
		// the meantime is kept.
		if (cleverTapInstance != null && cleverTapInstance.getSyncListener() == this) {
			cleverTapInstance.setSyncListener(null);
		}
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onNotificationAction(String action) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLogger.log("notificationDialogAc", "onPause Called");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
