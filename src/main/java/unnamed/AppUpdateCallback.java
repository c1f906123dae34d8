/*
 * Reacts to the server's answer about app updates by starting an in-app update through the Play
 * Core AppUpdateManager stored on the dashboard. onResponse parses the body with Gson, records
 * whether the update is forced, asks the manager for AppUpdateInfo and registers an install-state
 * listener. handleUpdateInfo then picks an immediate or a flexible flow. onInstallStateChanged
 * completes a downloaded update and removes the listener once the update is installed. The
 * manager, the forced flag and the listener all live on the DashboardFragment and are reached
 * through its static accessors.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.responsemodels.GetAppUpdateTypeResponseModel;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AppUpdateCallback implements Callback {

    final DashboardFragment dashboard;

    AppUpdateCallback(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * Runs when getAppUpdateInfo succeeds. An available update takes precedence, and a finished
     * download is installed only when no update is available. Example: forced flag true with
     * UPDATE_AVAILABLE leads to the immediate flow and the early return, so the flexible block is
     * skipped.
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // 2: an update is available
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (DashboardFragment.isForcedUpdate(dashboard)) {
                try {
                    // Creates the client from the host activity if none is stored yet.
                    if (DashboardFragment.getUpdateClient(dashboard) == null) {
                        DashboardFragment.setUpdateClient(dashboard, AppUpdateManagerFactory.create(DashboardFragment.getHostActivity(dashboard)));
                    }
                    // update type 1: immediate
                    DashboardFragment.getUpdateClient(dashboard).startUpdateFlowForResult(
                            appUpdateInfo,
                            (Activity) DashboardFragment.getHostActivity(dashboard),
                            AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
                            11
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            try {
                if (DashboardFragment.getUpdateClient(dashboard) == null) {
                    DashboardFragment.setUpdateClient(dashboard, AppUpdateManagerFactory.create(DashboardFragment.getHostActivity(dashboard)));
                }
                // update type 0: flexible
                DashboardFragment.getUpdateClient(dashboard).startUpdateFlowForResult(
                        appUpdateInfo,
                        (Activity) DashboardFragment.getHostActivity(dashboard),
                        AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE),
                        11
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            // 11: the update has been downloaded
            if (DashboardFragment.getUpdateClient(dashboard) != null) {
                DashboardFragment.getUpdateClient(dashboard).completeUpdate();
            }
        }
    }

    /**
     * Body of the listener registered in onResponse. It receives each install status change of the
     * update.
     */
    private void onInstallStateChanged(InstallState state) {
        // 11: downloaded, 4: installed
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            if (DashboardFragment.getUpdateClient(dashboard) != null) {
                DashboardFragment.getUpdateClient(dashboard).completeUpdate();
            }
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (DashboardFragment.getUpdateClient(dashboard) != null) {
                DashboardFragment.getUpdateClient(dashboard).unregisterListener(DashboardFragment.getInstallListener(dashboard));
            }
        } else {
            AppUtils.logMessage("InstallStateUpdatedListener", "state: " + state.installStatus());
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A failed request only hides the loader, and no update check starts.
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("DashboardFragment", "GetAppUpdateTypeResponse: " + (String) response.body());
        if (response.isSuccessful() && response.body() != null) {
            try {
                DashboardFragment.setDialogShown(dashboard, false);
                GetAppUpdateTypeResponseModel updateTypeResponse = new GetAppUpdateTypeResponseModel();
                updateTypeResponse = new Gson()
                        .fromJson((String) response.body(), GetAppUpdateTypeResponseModel.class);
                // isError decides between starting the update check and showing the server's
                // message as a toast.
                if (!updateTypeResponse.isError()) {
                    if (updateTypeResponse.Result != null) {
                        // The forced flag is stored before the info request because
                        // handleUpdateInfo reads it when the info arrives.
                        DashboardFragment.setForcedUpdate(dashboard, updateTypeResponse.Result.IsUpdateForcefully);
                        // This line needs the client already stored on the dashboard. If it is
                        // null, the call throws and the catch below swallows the exception.
                        DashboardFragment.getUpdateClient(dashboard).getAppUpdateInfo().addOnSuccessListener(
                                appUpdateInfo -> AppUpdateCallback.this.handleUpdateInfo(appUpdateInfo)
                        );
                        // The listener is stored before registration so that onInstallStateChanged
                        // can later unregister the same instance.
                        DashboardFragment.setInstallListener(dashboard,
                                state -> AppUpdateCallback.this.onInstallStateChanged(state)
                        );
                        DashboardFragment.getUpdateClient(dashboard).registerListener(DashboardFragment.getInstallListener(dashboard));
                    }
                } else {
                    ToastHelper.getInstance().showToast(
                            dashboard.getActivity(), updateTypeResponse.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
