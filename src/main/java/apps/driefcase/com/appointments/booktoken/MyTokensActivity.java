package apps.driefcase.com.appointments.booktoken;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.appointments.booktoken.model.GetUserBookedRequestModel;
import apps.driefcase.com.appointments.booktoken.model.UserBookedTokenModel;

import java.util.ArrayList;

/**
 * My tokens: the tokens booked for the signed-in user (their detail id is their user id), shown
 * through MyTokensAdapter, whose rows refresh the token in process themselves.
 */
public class MyTokensActivity extends AppCompatActivity implements MyTokenView {

    private RecyclerView rvMyTokens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tokens);
        rvMyTokens = findViewById(R.id.rv_my_tokens);
        rvMyTokens.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<GetUserBookedRequestModel> userDetailIdList = new ArrayList<>();
        userDetailIdList.add(new GetUserBookedRequestModel(DriefCaseApplication.getAppUserId()));
        new MyTokenPresenterImpl(this, this).getUserBookedToken(userDetailIdList);
    }

    @Override
    public void onGetBookedTokenView(ArrayList<UserBookedTokenModel> alMyTokens) {
        rvMyTokens.setAdapter(new MyTokensAdapter(alMyTokens, this));
    }

    @Override
    public void onGetTokenResponse(int token, int isDeleted, String tokenID) {
        // The rows ask for the token in process through the adapter; this screen does not.
    }
}
