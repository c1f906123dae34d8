package unnamed;

import apps.driefcase.com.model.SaveUserStatusRequest;

/**
 * Sends what the user did with a service, reel or reading to the server: the status of a screen,
 * and the like status of a reel.
 */
public interface ImageRequestFactory {

    void saveUserStatus(SaveUserStatusRequest request);

    void fetchReelLikeStatus(String reelId);

    void updateReelLikeStatus(String reelId, boolean liked);
}
