/*
 * Handles the tag-list response for ActionPopup. It hides the loader and parses the body string
 * with Gson. When there is no error and TagList has entries, it turns each entry's Tag into a
 * Model_City name, installs the list on the popup and refreshes its input.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.Model_City;
import apps.driefcase.com.responsemodels.GetTagListResponseModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TagListCallback implements Callback {
    final ActionPopup popup;

    TagListCallback(ActionPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // Failures only hide the loader.
        LoaderManager.getInstance().hideLoader();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            AppUtils.logMessage("AddTagDialog", "Get tag list response: " + ((String) response.body()));
            if (response.body() != null) {
                try {
                    GetTagListResponseModel _response = new GetTagListResponseModel();
                    GetTagListResponseModel _response2 = new Gson().fromJson((String) response.body(), GetTagListResponseModel.class);
                    // TagList must be non-null whenever Result is; a null list, bad JSON or a
                    // non-String body ends in the catch below and is only logged.
                    if (!_response2.isError() && _response2.Result != null && _response2.Result.TagList.size() > 0) {
                        ActionPopup.setTags(popup,new ArrayList());
                        if (ActionPopup.getTags(popup).size() > 0) {
                            ActionPopup.getTags(popup).clear();
                        }
                        for (int i = 0; i < _response2.Result.TagList.size(); i++) {
                            Model_City data = new Model_City();
                            data.setName(_response2.Result.TagList.get(i).Tag);
                            ActionPopup.getTags(popup).add(data);
                        }
                        // Overwrites the input with the new list, so tags a and b show as "a, b,
                        // ".
                        ActionPopup.refreshTags(popup);
                    }
                } catch (Exception ex) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
                }
            }
        }
    }
}
