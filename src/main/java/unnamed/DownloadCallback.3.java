package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dismisses the loader on both paths; startDownloadService shows it again. An unsuccessful or
 * empty response ends the chain.
 */
class DownloadCallback implements Callback {
    final VaccinePdfDownloader outer;

    DownloadCallback(VaccinePdfDownloader outer) {
        this.outer = outer;
    }

    public void onFailure(Call call, Throwable t) {
        ProgressLoader.getInstance().dismiss();
    }

    public void onResponse(Call call, Response response) {
        ProgressLoader.getInstance().dismiss();
        if (response.isSuccessful() && response.body() != null) {
            outer.startDownloadService((String) response.body());
        }
    }
}
