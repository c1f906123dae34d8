package unnamed;

import apps.driefcase.com.DriefCaseApplication;

/**
 * The text of a portal response: an encrypted payload (see RsaUtility.decryptPayload) is
 * decrypted; a plain JSON body, as get_member_list answers the other screens that read it, is
 * returned as it is.
 */
public class ResponseDecryptor {

    public static String decrypt(String body) {
        if (body == null || body.trim().startsWith("{")) {
            return body;
        }
        return RsaUtility.decryptPayload(body.trim(), DriefCaseApplication.getHostContext());
    }
}
