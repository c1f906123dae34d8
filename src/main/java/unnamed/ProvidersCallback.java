/*
 * Handles the providers response from the presenter. On a 200 response it reads the body as a JSON
 * array, builds one ProviderDetail per element and passes the list to the presenter's view. The
 * city, telephone and isHIP keys are optional, but every element needs an identifier object with
 * id and name strings. A missing identifier throws JSONException, which is caught, so the view
 * receives no list at all. Every exception is only logged.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.ErrorResponse;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.ProviderDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProvidersCallback implements Callback {
    /**
     * Kept so that the parsed list can reach presenter.view.
     */
    final LinkProviderImpl presenter;

    ProvidersCallback(LinkProviderImpl presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onFailure(Call call, Throwable t) {

    }

    @Override
    public void onResponse(Call call, Response response) {

        String currentTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AppUtils.logMessage("LinkProviderImpl", "getProviders Reps: /providers:response.body(): " + response.body());
            AppUtils.logMessage("LinkProviderImpl", "getProviders Reps: /providers:response.code(): " + response.code());
            // For non-2xx codes the error body's character stream is parsed into an ErrorResponse;
            // any parse failure is only logged.
            if (!response.isSuccessful()) {
                try {
                    ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
                    errorResponse.getError();
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            } else {
                int statusCode = response.code();

                try {
                    ArrayList<ProviderDetail> providerList = new ArrayList<>();
                    // Only exactly 200 builds a list. Another 2xx code such as 204 leaves the view
                    // untouched.
                    if (statusCode == 200) {
                        JSONArray jsonArray = new JSONArray((String) response.body());

                        AppUtils.logMessage("LinkProviderImpl", "jsonArray.length(): " + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ProviderDetail bean = new ProviderDetail();
                            // Optional keys: when one is absent, the bean keeps its default value
                            // for that field.
                            if(jsonObject.has("city"))
                            bean.setCity(jsonObject.getString("city"));

                            if(jsonObject.has("telephone"))
                            bean.setTelephone(jsonObject.getString("telephone"));

                            if(jsonObject.has("isHIP"))
                            bean.setHIP(jsonObject.getBoolean("isHIP"));

                            // getJSONObject throws when "identifier" is missing, and the catch
                            // below then drops the whole list, including elements already parsed.
                            JSONObject identifierJson = jsonObject.getJSONObject("identifier");
                            HipId hipId = new HipId();
                            hipId.setId(identifierJson.getString("id"));
                            hipId.setName(identifierJson.getString("name"));
                            bean.setIdentifier(hipId);

                            AppUtils.logMessage("LinkProviderImpl", "bean.getIdentifier().getName(): " + bean.getIdentifier().getName());

                            providerList.add(bean);

                        }

                        AppUtils.logMessage("LinkProviderImpl", "providerList.size(): " + providerList.size());

                        // Reaches the view through the presenter, since this callback holds no
                        // view reference of its own.
                        presenter.view.setProviderList(providerList);
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

    }
}
