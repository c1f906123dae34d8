/*
 * Reads the selected consent item from AbhaDetailsFragment rather than from intent data. It fills
 * in the requester, purpose and status, and wires Approve, Deny and Revoke to AuthRequestResponder
 * with the request id. Which buttons appear depends on the isApprovedAuthRequest extra, not on the
 * status text. The responder's completion callback sets RESULT_OK and closes the screen.
 */
package apps.driefcase.com.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.UserAuthorizationRequestModel;

import unnamed.AbhaDetailsFragment;
import unnamed.AppConstants;
import unnamed.AuthRequestResponder;
import unnamed.ConsentItem;

/**
 * One authorization request of a HIU (picked in the request list): who asks, why and its status.
 * A pending request is approved or denied, an approved one can be revoked. The list is told by
 * result code RESULT_OK once the server took the answer.
 */
public class UserAuthRequestDetailActivity extends AppBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.user_auth_request_detail_layout);
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));

        TextView tvRequester = findViewById(R.id.tvRequester);
        TextView tvPurpose = findViewById(R.id.tvPurpose);
        TextView tvStatus = findViewById(R.id.tvStatus);
        TextView tvApprove = findViewById(R.id.tvApprove);
        TextView tvDeny = findViewById(R.id.tvDeny);
        TextView tvRevoke = findViewById(R.id.tvRevoke);
        ImageButton backBtn = findViewById(R.id.backBtn);
        // Wired before the null check, so Back still works when there is no request to show.
        backBtn.setOnClickListener(v -> finish());

        ConsentItem item = AbhaDetailsFragment.getSelectedConsent();
        // With no selected item, or one without an auth request, the fields stay empty and no
        // action buttons are wired.
        if (item == null || item.getAuthRequest() == null) {
            return;
        }
        UserAuthorizationRequestModel authRequest = item.getAuthRequest();
        // A missing requester or purpose shows empty text instead of throwing.
        tvRequester.setText(authRequest.getRequester() != null ? authRequest.getRequester().getName() : "");
        tvPurpose.setText(authRequest.getPurpose() != null ? authRequest.getPurpose().getText() : "");
        tvStatus.setText(authRequest.getStatus());

        // The completion callback is the only place RESULT_OK is set; leaving through Back returns
        // without it.
        AuthRequestResponder responder = new AuthRequestResponder(this, () -> {
            setResult(RESULT_OK);
            finish();
        });
        // true shows only Revoke; false or an absent extra shows only Approve and Deny.
        boolean approved = getIntent().getBooleanExtra("isApprovedAuthRequest", false);
        tvApprove.setVisibility(approved ? View.GONE : View.VISIBLE);
        tvDeny.setVisibility(approved ? View.GONE : View.VISIBLE);
        tvRevoke.setVisibility(approved ? View.VISIBLE : View.GONE);
        tvApprove.setOnClickListener(v -> responder.onApprove(authRequest.getRequestId()));
        tvDeny.setOnClickListener(v -> responder.onDeny(authRequest.getRequestId()));
        tvRevoke.setOnClickListener(v -> responder.onRevoke(authRequest.getRequestId()));
    }
}
