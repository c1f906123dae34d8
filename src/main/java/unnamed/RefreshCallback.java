/*
 * Handles a Retrofit reply from SearchResultFragment that carries refreshed results as a String
 * body. After hiding the progress loader, it clears the selection, hides the selection panel and
 * passes the raw body to dispatchUpdateResponse. Failures and unsuccessful replies only hide the
 * loader.
 */
package unnamed;

import android.view.View;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RefreshCallback implements Callback {
    final SearchResultFragment fragment;

    RefreshCallback(SearchResultFragment searchResultFragment) {
        this.fragment = searchResultFragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        ProgressLoader.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        ProgressLoader.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            this.fragment.resetSelection();
            SearchResultFragment.getSelectionPanel(fragment).setVisibility(View.GONE);

            SearchResultFragment.dispatchUpdateResponse(fragment, (String) response.body());

        }
    }
}
