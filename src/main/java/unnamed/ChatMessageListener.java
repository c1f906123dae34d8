package unnamed;

import apps.driefcase.com.model.ChatMessageRequestModel;

/**
 * Told each chat message that joins the conversation (sent by the user or received).
 */
public interface ChatMessageListener {

    void onMessageAdded(ChatMessageRequestModel message);
}
