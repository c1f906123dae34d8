package unnamed;

/**
 * Helpers for the gateway post in WebViewActivity: a null-safe value and one "name=value&" pair.
 */
public class RsaKeyUtil {

    /** The value itself, or an empty string for null. */
    public static Object chkNull(Object value) {
        return value == null ? "" : value;
    }

    /** One form pair followed by "&"; the caller drops the last "&". */
    public static String addToPostParams(String name, String value) {
        return name + "=" + chkNull(value) + "&";
    }
}
