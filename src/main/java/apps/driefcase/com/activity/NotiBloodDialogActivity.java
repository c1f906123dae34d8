/*
 * Shows a dialog-styled screen for a blood SOS notification, using the message, SOS id and
 * recipient from the launching intent. The save button stays disabled until the terms checkbox is
 * ticked. Tapping save sends a response for the logged-in user through ApiCaller. onBloodResponse
 * parses the reply and shows either an alert or a message dialog whose OK button closes the
 * screen. Tapping the agree text opens BloodTermsDialogActivity with the current checkbox state
 * and the same extras. The static activity and termsCheckBox fields point at the live instance and
 * are cleared in onDestroy.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.requestmodels.BloodSOSResponseRequestModel;
import apps.driefcase.com.responsemodels.BloddSOSResResponseModel;

import java.util.List;

import unnamed.ApiCaller;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.RegisterApi;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AlertHelper;
import unnamed.DialogActionListener;
import com.google.gson.Gson;
import unnamed.LoginListener;
import unnamed.MessageDialog;

public class NotiBloodDialogActivity extends AppBaseAppCompatActivity implements View.OnClickListener, LoginListener {

	/**
	 * Most recently created instance, set in onCreate; onDestroy clears it only if it still points
	 * to the instance being destroyed, so destroying an older instance cannot wipe a newer one.
	 */
	public static Activity activity;
	private Button saveButton;
	private String message;
	private String bloodSosId;
	private String emailTo;
	/**
	 * Set by sendBloodResponse; onBloodResponse ignores any result while it is still false.
	 */
	private Boolean submitting = false;
	private TextView notificationText;
	private Button closeButton;
	/**
	 * Initial checkbox state from the isCheckedIAgree extra, false when the extra is absent.
	 */
	private Boolean agreeChecked = false;
	/**
	 * Public and static, so the live checkbox is reachable without an activity reference; cleared
	 * together with activity.
	 */
	public static CheckBox termsCheckBox;
	private TextView agreeText;
	private LinearLayout buttonContainer;

	/**
	 * Builds the request from the logged-in user id and the SOS id taken from the intent, then
	 * hands the Retrofit call to ApiCaller with this activity as the listener for the result.
	 */
	private void sendBloodResponse() {
		submitting = true;
		BloodSOSResponseRequestModel registerRequestModel = new BloodSOSResponseRequestModel();
		registerRequestModel.ResponseUserId = DriefCaseApplication.getAppUserId();
		registerRequestModel.BloodSOSId = bloodSosId;
		RegisterApi apiClient = ApiClient.getService();
		ApiCaller apiCaller = new ApiCaller(NotiBloodDialogActivity.this);
		apiCaller.execute(this, apiClient.bloodSOSResponse(registerRequestModel));
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onBloodResponse(String response) {
		// Nothing is shown unless save has been tapped at least once.
		if (submitting) {
			try {
				BloddSOSResResponseModel resModel = new BloddSOSResResponseModel();
				Gson valueMapper = new Gson();
				// Gson returns null for empty input, so an empty or malformed reply ends in the
				// catch block, which only logs the exception.
				resModel = valueMapper.fromJson(response, BloddSOSResResponseModel.class);
				// On an error flag, a plain alert is shown and the screen stays open; on success,
				// the dialog below lets the user close it.
				if (resModel.isError()) {
					AlertHelper.getInstance().showAlert(NotiBloodDialogActivity.this, resModel.getMessage());
				} else {
					showMessageDialog(NotiBloodDialogActivity.this, resModel.getMessage());
				}
			} catch (Exception exception) {
				AppLogger.logError(getClass().getSimpleName(), "Msg==", exception.fillInStackTrace());
			}
		}
	}

	/**
	 * Only the positive action does anything: it hides the soft keyboard and then finishes this
	 * screen.
	 */
	public void showMessageDialog(Activity activity, String message) {
		MessageDialog alertDialog = new MessageDialog(activity, message, new DialogActionListener() {

			@Override
			public void onPositiveClick() {
				AppConstants.hideKeyboardForActivity(NotiBloodDialogActivity.this);
				finish();
			}

			@Override
			public void onNegativeClick() {

			}
		});
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The soft keyboard is hidden whatever result comes back.
		AppConstants.hideKeyboardForContext(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		// Only the save button is routed here; the close button and the agree text have their own
		// listeners.
		switch (v.getId()) {
			case R.id.btnSave: {
				try {
					sendBloodResponse();
				} catch (android.content.ActivityNotFoundException exception) {
					AppLogger.logError(getClass().getSimpleName(), "Msg==", exception.fillInStackTrace());
				}
			} break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent window together with setFinishOnTouchOutside(false) makes this look like a
		// dialog that closes only through its buttons.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setContentView(R.layout.activity_noti_blood_dialog);
		DriefCaseApplication.setHostContext(this);
		activity = NotiBloodDialogActivity.this;
		View mainView = findViewById(R.id.container);
		AppConstants.applyFontRecursively((ViewGroup) mainView);
		message = getIntent().getStringExtra("message");
		bloodSosId = getIntent().getStringExtra("BloodSOSId");
		emailTo = getIntent().getStringExtra("EmailTo");
		// When this extra is true, the box starts ticked and save starts enabled.
		agreeChecked = getIntent().getBooleanExtra("isCheckedIAgree", false);
		setFinishOnTouchOutside(false);
		ActivityManager am = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);
		List taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = ((ActivityManager.RunningTaskInfo) taskInfo.get(0)).baseActivity;
		String lCurrentActivity = componentInfo.getClassName();
		closeButton = findViewById(R.id.btnClose);
		saveButton = findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		agreeText = findViewById(R.id.txt_iAgree);
		termsCheckBox = findViewById(R.id.checkBox_terms);
		buttonContainer = findViewById(R.id.linearLayout_btnContainer);
		agreeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotiBloodDialogActivity.this, BloodTermsDialogActivity.class);
				// Passes the current tick state and this screen's own extras on to the terms
				// screen.
				intent.putExtra("isCheckedIagree", termsCheckBox.isChecked());
				intent.putExtra("IsbloodRequest", false);
				intent.putExtra("message", message);
				intent.putExtra("BloodSOSId", bloodSosId);
				intent.putExtra("EmailTo", emailTo);
				startActivity(intent);
			}

		});
		// Matches the listener below: ticked means save is enabled on the theme_blue container,
		// unticked means disabled on theme_blue_light.
		if (agreeChecked) {
			termsCheckBox.setChecked(true);
			saveButton.setEnabled(true);
			buttonContainer.setBackgroundResource(R.color.theme_blue);
		} else {
			saveButton.setEnabled(false);
			buttonContainer.setBackgroundResource(R.color.theme_blue_light);
		}
		termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					saveButton.setEnabled(true);
					buttonContainer.setBackgroundResource(R.color.theme_blue);

				} else {
					saveButton.setEnabled(false);
					buttonContainer.setBackgroundResource(R.color.theme_blue_light);
				}
			}
		});

		closeButton.setTypeface(DriefCaseApplication.getRegularTypeface());
		notificationText = findViewById(R.id.txt_notificationtext);
		notificationText.setText(message);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears both statics only if this instance is still the registered one.
		if (activity == this) {
			activity = null;
			termsCheckBox = null;
		}
		super.onDestroy();
	}
}
