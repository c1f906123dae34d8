/*
 * Shows a form for creating a blood request. The name and mobile number are prefilled from the
 * stored user, alongside a blood group spinner, a city field with server suggestions and a terms
 * checkbox. Typing in the city field clears the chosen city. From two characters on, it gets a
 * token and starts a search, whose CitySearchCallback fills cityNames and calls showCityList.
 * Picking a row calls onCitySelected, the only place selectedCity becomes non-empty. Submit
 * validates the fields, logs analytics events, gets a token and sends the request, encoded where
 * possible, with CreateBloodCallback handling the reply.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CreateBloodRequest;
import apps.driefcase.com.model.GetCityRequest;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CityListAdapter;
import unnamed.CitySelectionListener;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.RsaUtility;
import unnamed.ToastHelper;

public class CreateRequestForBloodActivity extends AppBaseAppCompatActivity implements CitySelectionListener
{
    private EditText nameField;
    private EditText mobileField;
    private CheckBox termsCheckBox;
    private AutoCompleteTextView cityInput;
    private Spinner bloodGroupSpinner;
    private String[] bloodGroups;
    private Button createButton;
    private Context activityContext;
    private RelativeLayout cityListLayout;
    private RecyclerView cityRecyclerView;
    /**
     * Replaced wholesale by CitySearchCallback on each successful search, and null until the first
     * one.
     */
    private ArrayList cityNames;
    private FirebaseAnalytics analytics;
    /**
     * Cleared on every edit of the city field and set only when a suggestion is picked, so a typed
     * but unpicked city fails validation.
     */
    private String selectedCity;
    /**
     * Index into bloodGroups, sent as-is as the blood group. Position 0 is rejected on submit.
     */
    private int bloodGroupPosition=0;
    /**
     * Text seen at the previous watcher call, used to ignore calls where the text did not change.
     */
    private String lastQuery = "";
    /**
     * Set by onCitySelected just before it writes the city into the field, so the watcher call
     * this triggers hides the list instead of searching again.
     */
    private boolean cityChosen =false;
    /**
     * True when the launching intent carries the isRequestExists extra, whatever its value.
     */
    private boolean isRequestExists = false;
    private TextWatcher cityWatcher;
    // CleverTap instance
    private com.clevertap.android.sdk.CleverTapAPI clevertapInstance;

    // Accessors used by the request callbacks
    static Context getActivityContext(CreateRequestForBloodActivity activity)
    {
        return activity.activityContext;
    }

    static ArrayList getCityNames(CreateRequestForBloodActivity activity)
    {
        // Returns the live list, so a caller that adds to it changes the activity's state
        // directly.
        return activity.cityNames;
    }

    static void setCityNames(CreateRequestForBloodActivity activity, ArrayList cityNames)
    {
        activity.cityNames = cityNames;
    }

    static void showCities(CreateRequestForBloodActivity activity, ArrayList cityNames)
    {
        activity.showCityList(cityNames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyAppLocale(this);
        // Must be set before the analytics and CleverTap lookups below, which use it.
        activityContext=this;
        setContentView(R.layout.activity_create_new_blood_request);
        analytics = FirebaseAnalytics.getInstance(activityContext);
        clevertapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activityContext);

        ViewGroup viewGroup = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(viewGroup);

        nameField = findViewById(R.id.etName);
        mobileField = findViewById(R.id.etMobileNumber);
        termsCheckBox= findViewById(R.id.termsCheckBox);
        cityRecyclerView = findViewById(R.id.rvCityList);
        cityListLayout = findViewById(R.id.rlCityList);
        String fullName = DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName();
        nameField.setText(fullName);
        mobileField.setText(DriefCaseApplication.getMobileNumber());
        // The number comes from the stored profile and cannot be edited, though onSubmitClicked
        // still validates it.
        mobileField.setEnabled(false);
        bloodGroupSpinner = findViewById(R.id.bloodGroup);
        createButton = findViewById(R.id.btnCreateRequest);
        ImageView backButton=findViewById(R.id.backCall);

        if (getIntent().hasExtra("isRequestExists")) isRequestExists= true;

        // With the extra, back returns to the previous screen. Without it, a new
        // AppNavigationActivity is started on top.
        backButton.setOnClickListener(view ->{
            if (isRequestExists)onBackPressed();
            else startActivity(new Intent(activityContext,AppNavigationActivity.class));
        });

        cityInput = findViewById(R.id.etCity);
        bloodGroups = getResources().getStringArray(R.array.blood_group_array);

        // Subclassed so that both the closed spinner and its dropdown rows use the app's medium
        // typeface in black.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                bloodGroups
        ) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTypeface(DriefCaseApplication.getMediumTypeface());
                textView.setTextColor(Color.BLACK); // Change dropdown text color
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView selectedtextView = (TextView) view;
                selectedtextView.setTypeface(DriefCaseApplication.getMediumTypeface());
                selectedtextView.setTextColor(Color.BLACK); // Change selected item text color
                return view;

            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodGroupSpinner.setAdapter(adapter);
        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Stores the position rather than the text, because the position is what
                // submitRequest sends.
                bloodGroupPosition=i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart can run many times in the activity's life, so the old watcher is removed first.
        // Without this, each return to the screen would add another watcher and fire duplicate
        // searches.
        if (cityWatcher != null) cityInput.removeTextChangedListener(cityWatcher);
        cityInput.addTextChangedListener(cityWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Any edit clears the selection, including the one made by onCitySelected, which
                // restores it after setText returns.
                selectedCity = "";
               if (!lastQuery.equals(editable.toString()))
               {
                  // After a pick, or when fewer than two characters remain, the list is hidden and
                  // the submit button shown again. For example, "P" hides the list and "Pu"
                  // searches.
                  if (cityChosen||editable.toString().length()<2)
                  {
                    cityChosen=false;
                    cityListLayout.setVisibility(View.GONE);
                    createButton.setVisibility(View.VISIBLE);
                  }
                  else searchCity(editable.toString());
               }
               // Reset after every call, so only the single edit caused by a pick skips the
               // search.
               cityChosen=false;
               lastQuery=editable.toString();
            }
        });

        createButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    private void searchCity(String cityToSearch)
    {
        GetCityRequest getCityRequest=new GetCityRequest();
        getCityRequest.setCityName(cityToSearch);

        // The search runs only once AuthTokenManager hands back a token through this callback.
        new AuthTokenManager(activityContext,(authToken, errorCode, errorMessage) -> {
            CreateRequestForBloodActivity.this.requestCities(getCityRequest, authToken,errorCode,errorMessage);
        }).refreshToken();
    }


    private boolean isNumeric(String strNum)
    {
        // Requires one or more digits and nothing else, so an empty string or "98 76" fails.
        return strNum.matches("\\d+");
    }

    private void requestCities(GetCityRequest getCityRequest, String authToken, int errorCode, String errorMessage)
    {
        // Each reply is handled by a new CitySearchCallback holding this activity.
        ApiClient.forBaseUrl("").getService("").searchCities(authToken,getCityRequest).enqueue(new CitySearchCallback(CreateRequestForBloodActivity.this));
    }

    private void submitRequest(String authToken, int errorCode, String errorMessage)
    {
        CreateBloodRequest createBloodRequest   = new CreateBloodRequest();
        createBloodRequest.setName(nameField.getText().toString().trim());
        createBloodRequest.setUserID(DriefCaseApplication.getAppUserId());
        createBloodRequest.setCityName(selectedCity);
        createBloodRequest.setContactNumber(mobileField.getText().toString().trim());
        createBloodRequest.setBloodGroup(bloodGroupPosition);

        // CreateBloodCallback hides this loader on both failure and response.
        LoaderManager.forContext(activityContext).show();
        AppUtils.logMessage("CreateRequestForBloodActivity","Create blood request: " + createBloodRequest.toString());

        // A null result from RSA encryption triggers the fallbacks below.
        String encriptedRequestString = RsaUtility.encryptRsa(new Gson().toJson(createBloodRequest), DriefCaseApplication.getCertificateKey());
        boolean encriptionEnabled = true;
        String encryptionType;
        if (encriptedRequestString==null)
        {
            // java.util.Base64 needs API 26. On older devices the request goes unencoded through
            // submitPlainRequest instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Base64 fallback; '=' padding is sent as "EQUAL"
                encriptedRequestString = Base64.getEncoder().encodeToString(new Gson().toJson(createBloodRequest).getBytes()).replaceAll("=","EQUAL");
                // encryptionType is sent with the body: empty after RSA, or basedfc for this
                // Base64 form. For example, "ab" encodes to "YWI=" and is sent as "YWIEQUAL".
                encryptionType = "basedfc";
            }
            else
            {
                encriptionEnabled = false;
                encryptionType = "";
            }
        }
        else
            encryptionType = "";

        Call<String> call = ApiClient.forBaseUrl("").getService("").submitBloodRequest(authToken,encryptionType,encriptedRequestString);
        // When no encoding was possible, the encoded call is swapped for submitPlainRequest, which
        // takes the request object itself.
        call = (encriptionEnabled)? call : ApiClient.forBaseUrl("").getService("").submitPlainRequest(authToken,createBloodRequest);
        call.enqueue(new CreateBloodCallback(this));
    }

    private void onSubmitClicked(View v)
    {
        // The 60-character limit counts the untrimmed text, while the request sends the trimmed
        // name.
        if (nameField.getText().toString().length()>60)
        {
            ToastHelper.getInstance().showToast((Activity)activityContext,getString(R.string.please_enter_name_less_than_60_chars));
            nameField.requestFocus();
            return;
        }

        // selectedCity is non-empty only after a suggestion is picked and left unedited, so freely
        // typed cities are refused.
        if (cityInput.getText().toString().isEmpty()|| selectedCity.isEmpty())
        {
            ToastHelper.getInstance().showToast((Activity)activityContext,getString(R.string.please_enter_valid_city));
            return;
        }

        // Position 0 of the spinner counts as no choice.
        if (bloodGroupPosition==0)
        {
            ToastHelper.getInstance().showToast((Activity)activityContext,getString(R.string.Please_select_blood_group));
            return;
        }

        // Accepts exactly ten digits. "98765", "98765432101" and "98765abcde" are all rejected.
        if (mobileField.getText().toString().isEmpty()||!isNumeric(mobileField.getText().toString())||mobileField.getText().toString().length()>10||mobileField.getText().toString().length()<10)
        {
            ToastHelper.getInstance().showToast((Activity)activityContext,getString(R.string.Please_enter_valid_10_digit_mobile_number));
            mobileField.setFocusable(true);
            return;
        }

        if (!termsCheckBox.isChecked())
        {
            ToastHelper.getInstance().showToast((Activity)activityContext,getString(R.string.Please_agree_by_clicking_checkbox_to_continue));
            return;
        }

        // Submit event tracking
        Bundle params = new Bundle();
        // Both analytics events carry the displayed blood group text and the picked city, and fire
        // only after every check above passes.
        params.putString("blood_group", bloodGroupSpinner.getSelectedItem().toString());
        params.putString("city", selectedCity);
        analytics.logEvent("cfb_submit_request_btn_clicked", params);

        Map<String, Object> clevertapParams = new HashMap<>();
        clevertapParams.put("blood_group", bloodGroupSpinner.getSelectedItem().toString());
        clevertapParams.put("city", selectedCity);
        clevertapInstance.pushEvent("CFB Submit Request Button Clicked", clevertapParams);

        // The request is built inside the token callback, so the loader and the network call start
        // only once a token is returned.
        new AuthTokenManager(activityContext,(authToken,errorCode, errorMessage) -> {
            CreateRequestForBloodActivity.this.submitRequest(authToken, errorCode, errorMessage);
        }).refreshToken();
    }

    private void showCityList(ArrayList cityNames)
    {
        // CitySearchCallback calls this only with a non-empty list. The else branch restores the
        // form if it is ever called with an empty one.
        if (cityNames.size()>0)
        {
            CityListAdapter cityListAdapter = new CityListAdapter(activityContext,cityNames,this);
            cityRecyclerView.setLayoutManager(new LinearLayoutManager(activityContext));
            cityRecyclerView.setAdapter(cityListAdapter);
            createButton.setVisibility(View.GONE);
            cityListLayout.setVisibility(View.VISIBLE);
            // bringToFront draws the list above its sibling views.
            cityListLayout.bringToFront();
        }
        else
        {
            cityListLayout.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCitySelected(String cityName)
    {
        cityChosen = true;
        // setText fires the city watcher synchronously, which sees cityChosen, hides the list and
        // clears selectedCity. selectedCity is therefore assigned after this call; moving that
        // line above it would leave the field empty.
        cityInput.setText(cityName);
        cityListLayout.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);
        selectedCity=cityName;
    }
}
