/*
 * Shows a user's booked tokens in a RecyclerView and lets each row refresh its queue's current
 * token. A row's refresh button asks the server for the in-process token, writes the reply into
 * the model with the same token id and redraws that row. Binding picks a message, a colour and
 * which rows are visible by comparing the user's token number with the active one, so the status
 * follows the model values on each redraw.
 */
package apps.driefcase.com.appointments.booktoken;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.booktoken.model.GetInProcessTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetInProcessTokenResponse;
import apps.driefcase.com.appointments.booktoken.model.UserBookedTokenModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppLogger;
import unnamed.AlertHelper;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.AppConstants;
import com.google.gson.Gson;
import unnamed.NetworkUtils;
import unnamed.ResponseValidator;

public class MyTokensAdapter extends RecyclerView.Adapter<MyTokensAdapter.MyTokensViewHolder> {

    /**
     * The adapter keeps the list reference it is given; refresh replies change its models in
     * place, and filterList swaps the list out entirely.
     */
    ArrayList<UserBookedTokenModel> alMyTokens;
    Context mContext;
    int token = 1;

    public MyTokensAdapter(ArrayList<UserBookedTokenModel> alMyTokens, Context mContext) {
        this.alMyTokens = alMyTokens;
        this.mContext = mContext;
    }

    /**
     * Static entry point used by the row click listener; it only forwards to the private
     * getCurrentToken of the given adapter.
     */
    static void refreshCurrentToken(MyTokensAdapter myTokensAdapter, String doctorId, String locationId, String tokenId, String appointmentId, int position) {
        myTokensAdapter.getCurrentToken(doctorId, locationId, tokenId, appointmentId, position);
    }

    /**
     * Sends the same request as MyTokenPresenterImpl.getCurrentToken, but the reply updates this
     * adapter's own list instead of going to a view. The Context must be an Activity because every
     * alert casts it.
     */
    private void getCurrentToken(String doctorId, String locationId, String tokenId, String appointmentId, int position) {

        if (NetworkUtils.isNetworkConnected()) {

            GetInProcessTokenRequest inProcessTokenRequest = new GetInProcessTokenRequest();
            inProcessTokenRequest.setCommandType("get_inprocess_tokenno");
            inProcessTokenRequest.setDoctorAssistantID(doctorId);
            inProcessTokenRequest.setLocationId(locationId);
            inProcessTokenRequest.setTokenId(tokenId);
            inProcessTokenRequest.setTimeSlotId(appointmentId);

            Call<String> apiCall = ApiClient.getInstance().createRequest(new Gson().toJson(inProcessTokenRequest)).getInProcessToken(inProcessTokenRequest);
            AppLogger.log(GetInProcessTokenRequest.class.getSimpleName(), new Gson().toJson(inProcessTokenRequest));

            apiCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    AppLogger.log(GetInProcessTokenResponse.class.getSimpleName(), new Gson().toJson(response.body()));
                    GetInProcessTokenResponse getInProcessTokenResponse = new GetInProcessTokenResponse();
                    getInProcessTokenResponse = new Gson().fromJson(response.body(), GetInProcessTokenResponse.class);

                    // An invalid response is dropped without any alert, and the row stays as it
                    // was.
                    if (ResponseValidator.getInstance().isValid(response, response.body())) {
                        if (getInProcessTokenResponse.isError()) {

                            AlertHelper.getInstance().showAlert((Activity) mContext, getInProcessTokenResponse.getMessage());
                        } else {

                            // The response is matched to an entry by trimmed token id, and only
                            // the first match is updated. If nothing matches, nothing changes. The
                            // redraw uses the matched index i.
                            for (int i = 0; i < alMyTokens.size(); i++) {
                                if (alMyTokens.get(i).getTokenId().trim().equals(getInProcessTokenResponse.getResult().getTokenId().trim())) {
                                    alMyTokens.get(i).setActiveToken(getInProcessTokenResponse.getResult().getToken());
                                    alMyTokens.get(i).setIsDeleted(getInProcessTokenResponse.getResult().getIsTokenDeleted());
                                    // Redrawing just this row runs onBindViewHolder again, which
                                    // recomputes its message and colours from the new active token
                                    // and deleted flag.
                                    notifyItemChanged(i);
                                    break;
                                }
                            }

                            AppLogger.log("getInProcessToken()", "Inside adapter token = " + token);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed refresh call shows the network alert and leaves the row unchanged.
                    AlertHelper.getInstance().showAlert((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                }
            });
        } else {
            AlertHelper.getInstance().showAlert((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
        }
    }

    public void filterList(ArrayList<UserBookedTokenModel> alMyTokens) {
        // Replaces the list reference and redraws every row; later refresh replies search this new
        // list.
        this.alMyTokens = alMyTokens;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyTokensViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tokens_item_view, parent, false);
        // Fonts are applied once per inflated row, so recycled rows keep them.
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));

        MyTokensViewHolder tokensViewHolder = new MyTokensViewHolder(view);
        return tokensViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list would throw here, so the constructor and filterList must not be given null.
        return alMyTokens.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyTokensViewHolder holder, int position) {

        final UserBookedTokenModel currentItem = alMyTokens.get(position);

        holder.txt_doctor_name.setText(currentItem.getDoctorName());
        holder.txt_location_name.setText(currentItem.getLocation());
        holder.txt_patient_name.setText(currentItem.getUsername());
        holder.txt_timings.setText(currentItem.getQueueDateTime());
        holder.txt_your_token.setText(String.valueOf(currentItem.getTokenNo()));
        holder.txt_active_token.setText(String.valueOf(currentItem.getActiveToken()));
        // A new listener is set on every bind, so a recycled row never refreshes the item it
        // showed before.
        holder.btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is found again by this item's token id, so the right model is updated
                // even if the row has moved in the meantime.
                refreshCurrentToken(MyTokensAdapter.this, currentItem.getDoctorAssistantId(), currentItem.getLocationId(), currentItem.getTokenId(), "00000000-0000-0000-0000-000000000000", holder.getAdapterPosition());
            }
        });

        // Status is decided in this order: deleted, then equal tokens, then active past yours,
        // then active still before yours. The deleted and past branches hide the token rows and
        // the refresh button and colour the bar red. The others show them again, which is needed
        // because a recycled holder may still have them hidden.
        if (alMyTokens.get(position).getIsDeleted() == 1) {
            AppLogger.log("Token " + alMyTokens.get(position).getTokenNo(), "deleted");
            holder.txt_message.setText(mContext.getString(R.string.past_your_token));
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.active_ll.setVisibility(View.GONE);
            holder.your_ll.setVisibility(View.GONE);
            holder.btn_refresh.setVisibility(View.GONE);
            holder.bottom_bar.setBackgroundColor(Color.RED);
        } else if (holder.txt_your_token.getText().toString().equals(holder.txt_active_token.getText().toString().trim())) {
            AppLogger.log("Equal Your Token: " + holder.txt_your_token.getText().toString(), "Active token" + holder.txt_active_token.getText().toString().trim());
            holder.txt_message.setText(mContext.getString(R.string.please_proceed_to_clinic));
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.btn_refresh.setVisibility(View.VISIBLE);
            holder.active_ll.setVisibility(View.VISIBLE);
            holder.your_ll.setVisibility(View.VISIBLE);
            holder.bottom_bar.setBackgroundColor(mContext.getResources().getColor(R.color.theme_green));
        } else if (Integer.parseInt(holder.txt_active_token.getText().toString().trim()) > Integer.parseInt(holder.txt_your_token.getText().toString().trim())) {
            AppLogger.log("Greater Your Token: " + holder.txt_your_token.getText().toString(), "Active token" + holder.txt_active_token.getText().toString().trim());
            holder.txt_message.setText(mContext.getString(R.string.past_your_token));
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.active_ll.setVisibility(View.GONE);
            holder.your_ll.setVisibility(View.GONE);
            holder.btn_refresh.setVisibility(View.GONE);
            holder.bottom_bar.setBackgroundColor(Color.RED);
        } else if (Integer.parseInt(holder.txt_active_token.getText().toString().trim()) < Integer.parseInt(holder.txt_your_token.getText().toString().trim())) {
            AppLogger.log("Less Your Token: " + holder.txt_your_token.getText().toString(), "Active token" + holder.txt_active_token.getText().toString().trim());
            // Fewer than four tokens ahead counts as near: your 10 with active 7 differs by 3 and
            // gives the proceed message, while your 12 with active 7 differs by 5 and gives the
            // wait-in-queue message.
            if (Integer.parseInt(holder.txt_your_token.getText().toString().trim()) - Integer.parseInt(holder.txt_active_token.getText().toString().trim()) < 4) {
                holder.txt_message.setText(mContext.getString(R.string.please_proceed_to_clinic));
            } else {
                holder.txt_message.setText(mContext.getString(R.string.Please_wait_in_the_queue));
            }
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.btn_refresh.setVisibility(View.VISIBLE);
            holder.active_ll.setVisibility(View.VISIBLE);
            holder.your_ll.setVisibility(View.VISIBLE);
            holder.bottom_bar.setBackgroundColor(mContext.getResources().getColor(R.color.theme_green));
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets text,
     * visibility and colour.
     */
    public static class MyTokensViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_doctor_name;
        public TextView txt_location_name;
        public TextView txt_timings;
        public TextView txt_your_token;
        public TextView txt_active_token;
        public TextView txt_patient_name;
        public Button btn_refresh;
        public TextView txt_message;
        public View bottom_bar;
        public LinearLayout active_ll;
        public LinearLayout your_ll;

        public MyTokensViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_doctor_name = itemView.findViewById(R.id.txt_doctor);
            txt_location_name = itemView.findViewById(R.id.txt_location);
            txt_timings = itemView.findViewById(R.id.txt_timings);
            txt_your_token = itemView.findViewById(R.id.txt_your_token);
            txt_active_token = itemView.findViewById(R.id.txt_active_token);
            txt_patient_name = itemView.findViewById(R.id.txt_patient_name);
            btn_refresh = itemView.findViewById(R.id.refresh_btn);
            txt_message = itemView.findViewById(R.id.txt_message_token);
            bottom_bar = itemView.findViewById(R.id.bottombar_line);
            active_ll = itemView.findViewById(R.id.ll_next_available_token);
            your_ll = itemView.findViewById(R.id.ll_token_numbers);
        }
    }
}
