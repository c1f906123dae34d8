package unnamed;

/**
 * Told the like count of a reel and whether the user likes it (status 1).
 */
public interface ItemRangeListener {

    void onLikeCountUpdated(int likeCount, int likeStatus);
}
