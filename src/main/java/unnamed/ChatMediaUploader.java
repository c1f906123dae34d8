/*
 * Uploads an image and message text to a chat as a multipart request through Retrofit, then
 * reports the sent message to a listener. uploadImage shows the shared progress dialog and sends
 * the file, the text, the chat id, a fresh random transaction id and the session id. The dialog is
 * dismissed on either response or failure. A response body is parsed as JSON. Only when it reports
 * the message as sent is a ChatMessageRequestModel built from the fields present and passed to
 * onMessageAdded.
 */
package unnamed;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.ChatMessageRequestModel;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatMediaUploader implements FileUploader {
    private final String chatId;
    private final ChatMessageListener listener;
    private final String messageText;

    public ChatMediaUploader(ChatMessageListener listener, String messageText, String chatId) {
        this.messageText = messageText;
        this.chatId = chatId;
        this.listener = listener;
    }

    @Override
    public void uploadImage(String imagePath) {
        ProgressDialogManager.getInstance().show();
        File imageFile = new File(imagePath);
        // Every part uses the multipart/form-data media type, and the file part is named "image"
        // and carries the file's own name.
        RequestBody requestFile = RequestBody.create(imageFile, MediaType.parse("multipart/form-data"));
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);
        RequestBody messageBody = RequestBody.create(this.messageText, MediaType.parse("multipart/form-data"));
        RequestBody chatIdBody = RequestBody.create(this.chatId, MediaType.parse("multipart/form-data"));
        // Each upload gets a new random UUID, which is read back below if the response includes
        // transactionId.
        RequestBody transactionBody = RequestBody.create(UUID.randomUUID().toString(), MediaType.parse("multipart/form-data"));
        Call<String> call = RetrofitClient.getInstance("").getApiService("").uploadFile(DriefCaseApplication.getSessionId(), messageBody, transactionBody, chatIdBody, body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so the dialog closes even when the body is not valid
                // JSON.
                ProgressDialogManager.getInstance().dismiss();
                try {
                    AppUtils.logMessage("ChatMediaImpl", "Image upload response: " + response.body());
                    // Non-success responses end here, and the listener is not told.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response.body());
                    // The key must be spelled exactly "isMesageSent"; if it is missing or false,
                    // the listener gets no callback.
                    if (jsonObject.has("isMesageSent") && jsonObject.getBoolean("isMesageSent")) {
                        ChatMessageRequestModel chatMessageRequestModel = new ChatMessageRequestModel();
                        chatMessageRequestModel.setMesageSent(jsonObject.getBoolean("isMesageSent"));
                        // Messages built here are always marked as coming from "client".
                        chatMessageRequestModel.setMessageFrom("client");
                        if (jsonObject.has("content_uri")) {
                            chatMessageRequestModel.setContent_uri(jsonObject.getString("content_uri"));
                        }
                        if (jsonObject.has("timeStamp")) {
                            chatMessageRequestModel.setTimeStamp(jsonObject.getString("timeStamp"));
                        }
                        if (jsonObject.has("messageId")) {
                            chatMessageRequestModel.setMessageId(jsonObject.getString("messageId"));
                        }
                        if (jsonObject.has("messageType")) {
                            chatMessageRequestModel.setMessageType(jsonObject.getString("messageType"));
                        }
                        if (jsonObject.has("contentId")) {
                            chatMessageRequestModel.setContentId(jsonObject.getString("contentId"));
                        }
                        if (jsonObject.has("transactionId")) {
                            chatMessageRequestModel.setTransactionId(jsonObject.getString("transactionId"));
                        }
                        ChatMediaUploader.this.listener.onMessageAdded(chatMessageRequestModel);
                    }
                } catch (Exception ex) {
                    // Any parsing or listener exception is only logged.
                    AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // A network failure only closes the dialog, and the listener hears nothing.
                ProgressDialogManager.getInstance().dismiss();
            }
        });
    }
}
