package unnamed;

/**
 * What LinkAbhaFragment asks of its presenter (AbhaLinkImpl): load, add, delete and
 * re-authorise a member's ABHA addresses, and the auto-link setting for care contexts.
 */
public interface AbhaLinkApi {

    void loadHealthIdList();

    void setAutoLinkCareContext(boolean autoLink);

    void getAbdmUserProfile(String userAbhaAddress, String memberId, String userid, String token, boolean autoLink);

    void createHealthId(String userAbhaAddress, String memberId);

    void requestReAuthorization(String phrId, String userId, String userAbhaAddress);

    void deleteHealthId(String id, String memberId);
}
