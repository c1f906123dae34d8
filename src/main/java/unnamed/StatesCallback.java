/*
 * Receives the state-list reply for LocationDataImpl and hides the loader in either case. A
 * successful body is stored in the states cache file behind a timestamp and then parsed by the
 * owner, with no refetch if parsing fails.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class StatesCallback implements Callback {
    final LocationDataImpl owner;

    StatesCallback(LocationDataImpl locationDataImpl) {
        owner = locationDataImpl;
    }

    @Override
    public void onFailure(Call call, Throwable e) {
        LoaderManager.getInstance().dismiss();
        // Failures are only logged, and no message reaches the user.
        AppUtils.logMessage("BloodStockListApiImpl", "getState failure: " + e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String endTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("BloodStockListApiImpl", "getState Reps: response.body(): " + (String) response.body());

        LoaderManager.getInstance().dismiss();
        if (response.isSuccessful()) {
            //Save cache
            String strDateMain = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            owner.writeCache(strDateMain + ((String) response.body()), AppConstants.statesListFile);
            owner.parseStates((String) response.body(), false);
        }
    }
}
