/*
 * Loads dashboard content from the network and hands it to a DashboardDataListener. loadReels
 * first refreshes an auth token with AuthTokenManager, and that callback calls requestReels, which
 * enqueues the reels call with a ReelsCallback that parses, splits and sorts the result.
 * loadArticles shows a loader, requests blog posts for the app language, hides the loader on
 * failure or response, and passes a non-empty JSON array to the listener. The static accessors let
 * ReelsCallback reach the context, listener and comparator.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.AllReelsData;
import apps.driefcase.com.model.GetReelsRequest;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardRepository {

    private final Context context;
    private final DashboardDataListener view;
    private final ArrayList<AllReelsData> reels = new ArrayList<>();

    /**
     * Sorts reels by ascending sort_order; ReelsCallback gets it through comparatorOf and sorts
     * each list it builds with it.
     */
    private final Comparator<AllReelsData> sortOrderComparator =
            (r1, r2) -> Float.compare(r1.getSort_order(), r2.getSort_order());

    public DashboardRepository(Context context, DashboardDataListener view) {
        this.context = context;
        this.view = view;
    }

    public void loadReels() {
        // requestReels runs only from this token callback, so the reels request waits until
        // refreshToken reports back with a token.
        AuthTokenManager authTokenManager = new AuthTokenManager(
                context,
                (token, errorCode, errorMessage)
                        -> requestReels(token, errorCode, errorMessage));
        authTokenManager.refreshToken();
    }

    // ---------------------------------------------------------------------
    // Blogs
    // ---------------------------------------------------------------------

    public void loadArticles() {

        try {
            LoaderManager.getInstance(context).show();
            String url;

            // Build URL
            String urlPrefix = "/wp-json/app-blogs/v1/posts/?platform=Android&app_version="
                    + "5.77" + "&language=";

            // Any language other than Hindi, compared ignoring case, falls back to English:
            // "hindi" gives language=hi and "Tamil" gives language=en.
            if (AppConstants.getAppLanguage().equalsIgnoreCase("Hindi")) {

                url = urlPrefix + "hi";
            } else {
                url = urlPrefix + "en";
            }


            // Make Retrofit Call
            ApiClient2.getService("").api("").getPosts(url).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, Throwable t) {

                    LoaderManager.getInstance(context).hide();

                }

                @Override
                public void onResponse(Call call, Response response) {

                    DateUtils.formatNow("HH:mm:ss");

                    // The loader shown at the start is hidden here and in onFailure, before the
                    // body is checked, so it never stays on screen after a reply.
                    LoaderManager.getInstance(context).hide();

                    // Handle null response
                    if (response.body() == null) {
                        return;
                    }

                    // Log response
                    AppUtils.logMessage(
                            "HealthyBytesFragment",
                            "Blogs response: " + response.body()
                    );

                    // Handle successful response
                    if (response.isSuccessful()) {

                        try {

                            // The body is cast to String and parsed as a JSON array; a parse
                            // failure is caught below, and neither that case nor an empty array
                            // reaches the listener.
                            JSONArray posts =
                                    new JSONArray((String) response.body());

                            if (posts.length() > 0) {
                                viewOf(DashboardRepository.this).onBlogsLoaded(posts);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------
    // Reels
    // ---------------------------------------------------------------------

    private void requestReels(String token, int errorCode, String errorMessage) {

        GetReelsRequest request = new GetReelsRequest();

        Gson mapper = new Gson();

        AppUtils.logMessage("DashboardImpl", "Get reels request: " + mapper.toJson(request));


        Call<String> call = ApiClient.getInstance("").
                getService("").getReels(
                        token, AppUtils.buildLogStreamName(),
                        request
                );

        String requestTime = DateUtils.formatNow("HH:mm:ss");
        String requestDate = DateUtils.formatNow("ddMM");
        String mobileNumber = DriefCaseApplication.mobileNumber;

        // The log file name is the mobile number, an underscore and the ddMM date, so every
        // request on the same day writes to the same file.
        String fileName = mobileNumber
                + "_"
                + requestDate;

        call.enqueue(new ReelsCallback
                (this,
                        mobileNumber,
                        request,
                        requestTime,
                        fileName
                ));
    }

    /**
     * ReelsCallback is a separate class and cannot read these private fields, so it uses these
     * accessors.
     */
    static Context contextOf(DashboardRepository impl) {
        return impl.context;
    }

    static DashboardDataListener viewOf(DashboardRepository impl) {
        return impl.view;
    }

    static Comparator<AllReelsData> comparatorOf(DashboardRepository impl) {
        return impl.sortOrderComparator;
    }

}
