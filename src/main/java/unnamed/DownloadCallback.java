/*
 * Retrofit callback for the download request: it hides the loader on success or failure, and only
 * a successful, non-null body reaches handleDownloadResponse as a string.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadCallback implements Callback {

    final ConsentDocListFragment fragment;

    @Override
    public void onResponse(Call call, Response response) {
        // The loader is dismissed before the body checks, so it closes even when the response is
        // dropped.
        LoaderManager.getInstance().dismiss();
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        fragment.handleDownloadResponse((String) response.body());
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().dismiss();
    }

    DownloadCallback(ConsentDocListFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
