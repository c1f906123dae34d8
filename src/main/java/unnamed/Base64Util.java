package unnamed;

import android.util.Base64;

/**
 * Base64 text of the document keys the app keeps (android.util.Base64, default flags).
 */
public class Base64Util {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
