package unnamed;

import apps.driefcase.com.model.GetMemberListRequest;

/**
 * Runs once the auth token is ready and requests the member list. forceRefresh carries
 * validateMemberAndSave's skipPrompt and is passed on as checkAbhaSession's showResultOnly.
 */
class MemberListCallback implements AuthCallback {
    final AbdmProfileFragment fragment;
    final String dateKey;
    final GetMemberListRequest request;
    final boolean forceRefresh;

    MemberListCallback(AbdmProfileFragment fragment, String dateKey, GetMemberListRequest request, boolean forceRefresh) {
        this.fragment = fragment;
        this.dateKey = dateKey;
        this.request = request;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onAuthResult(String authToken, int statusCode, String error) {
        ApiClient.client("").api("")
                .getMemberList(authToken, dateKey, request)
                .enqueue(new MemberListResponseCallback(this));
    }
}
