/*
 * Shows a full-screen dialog for entering tags as comma-separated text and reports the result
 * through DialogCallback. When there is a non-empty document id and a connection, show() refreshes
 * an auth token and enqueues a request for that document's tags, which DocumentTagCallback writes
 * into the input. Send stores the trimmed text in the static tagText and then calls onConfirm, and
 * Cancel calls onCancel. The static accessors let the callback classes reach the popup's private
 * context, tags and input field.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.Model_City;
import apps.driefcase.com.requestmodels.GetMemberListRequestModel;

import java.util.ArrayList;

public class ActionPopup implements View.OnClickListener {
    private final Context            context;
    private final DialogCallback     callback;
    /**
     * Null when the two-argument constructor is used; show() loads existing tags only when it is
     * non-empty.
     */
    public        String             documentId;
    private       Dialog             dialog;
    /**
     * Holds Model_City entries and stays null until TagListCallback installs a list through
     * setTags.
     */
    private       ArrayList          tags;
    /**
     * Static, so every instance shares it. It is written just before onConfirm, and
     * cleanTagText rewrites it in place.
     */
    public static String             tagText = "";
    private       Boolean            isTagsRequested = false;
    private       Boolean            docTagsRequested = false;
    private final Boolean            initialized = false;
    private       EditText           tagInput;

    public ActionPopup(Context context, DialogCallback callback, String docId) {
        this.context = context;
        this.callback = callback;
        this.documentId = docId;
    }

    public ActionPopup(Context context, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * These package-level static accessors give TagListCallback and DocumentTagCallback access to
     * this popup's private state.
     */
    static Context getContext(ActionPopup popup) {
        return popup.context;
    }

    static ArrayList getTags(ActionPopup popup) {
        return popup.tags;
    }

    static EditText getTagInput(ActionPopup popup) {
        return popup.tagInput;
    }

    static void setTags(ActionPopup popup, ArrayList tags) {
        popup.tags = tags;
    }

    static void refreshTags(ActionPopup popup) {
        popup.updateInputText();
    }

    /**
     * The refreshed token goes in as the first argument; the call is enqueued and TagListCallback
     * applies the result to this popup.
     */
    private void fetchTagList(GetMemberListRequestModel req, String token, int errorCode, String errorMessage) {
        ApiClientFactory.getClient("").createService("").getDocumentTagList(token, req).enqueue(new TagListCallback(this));
    }

    private void fetchDocumentTags(GetMemberListRequestModel req, String token, int errorCode, String errorMessage) {
        ApiClientFactory.getClient("").createService("").getDocumentTagById(token, req).enqueue(new DocumentTagCallback(this));
    }

    /**
     * With a document id it asks for that document's tags, otherwise for the user's tag list; both
     * branches show the loader first, and both callbacks hide it on success and on failure.
     */
    private void loadTags() {
        if(documentId != null && !documentId.isEmpty()) {
            docTagsRequested = true;
            GetMemberListRequestModel request = new GetMemberListRequestModel();
            request.UserId = DriefCaseApplication.getAppUserId();
            request.DocumentId = documentId;
            LoaderManager.getInstance().showLoader();
            new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
                fetchDocumentTags(request, token, errorCode, errorMessage);
            }).refreshToken();
        }else {
           isTagsRequested = true;
            GetMemberListRequestModel request = new GetMemberListRequestModel();
            request.UserId = DriefCaseApplication.getAppUserId();
            AppUtils.logMessage("AddTagDialog", "Get tag list Req: " + ValueRegistry.getInstance().toJson(request));
            LoaderManager.getInstance().showLoader();
            new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
                fetchTagList(request, token, errorCode, errorMessage);
            }).refreshToken();
        }
    }

    /**
     * Rebuilds the input from tags, ending each name with ", ": names x and y give "x, y, " and an
     * empty list gives "". tags must be non-null here. The cursor goes to the end so that typing
     * adds a new tag.
     */
    private void updateInputText() {
        tagInput.setText("");
        String _tagList = "";
        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                _tagList += ((Model_City) tags.get(i)).getName() + ", ";
            }
        }

        tagInput.setText(_tagList);
        tagInput.setSelection(tagInput.getText().length());
    }

    /**
     * Removes one final separator and stores the result back into the static field. The send
     * button trims the text first, so "a, b, " arrives as "a, b," and becomes "a, b".
     */
    public String cleanTagText() {
        return tagText = tagText.replaceAll(",\\s*$", "");
    }

    @Override
    public void onClick(View view) {
        // Only the background container is registered with this listener, so tapping outside the
        // input hides the keyboard.
        if (view.getId() == R.id.container) {
            AppConstants.hideKeyboardForContext(context);
        }
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_tag);
        ViewGroup vg = dialog.findViewById(R.id.container);
        AppConstants.applyFontRecursively(vg);

        // loadTags only enqueues a request here; its callbacks write to tagInput, which is
        // assigned further down in this method.
        if (NetworkUtils.isConnected() && (documentId != null && !documentId.isEmpty())) {
            loadTags();
        }
        dialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);

        TextView tvCircle = dialog.findViewById(R.id.tvcircle);
        tvCircle.setTypeface(DriefCaseApplication.getRegularTypeface());

        // This is the same container view that was found above as a ViewGroup for fonts, now cast
        // to RelativeLayout.
        RelativeLayout rlContent = dialog.findViewById(R.id.container);
        rlContent.setOnClickListener(this);
        Button btnSend = dialog.findViewById(R.id.tv_send);
        Button btnCancel = dialog.findViewById(R.id.cancel);
        tagInput = dialog.findViewById(R.id.txt_notificationtext);


        ImageButton backBtn = dialog.findViewById(R.id.backBtn);
        // Unlike Cancel, the back button dismisses without calling any DialogCallback method.
        backBtn.setOnClickListener(v -> {
            dismissDialog(v);
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.hideKeyboardForContext(context);
                callback.onCancel();
                dialog.dismiss();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.hideKeyboardForContext(context);
                // This must be set before onConfirm, because the callback reads tagText
                // rather than receiving a value.
                tagText = tagInput.getText().toString().trim();
                callback.onConfirm();
                dialog.dismiss();
            }
        });


        // Copies the window's current attributes and sets both sizes to MATCH_PARENT, so the
        // dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }

    private void dismissDialog(View v) {

        dialog.dismiss();
    }
}
