package unnamed;

/**
 * AppConstants under the name the ABHA screens use, with the key names they read.
 */
public abstract class LogEntryBuilder extends AppConstants {

    public static final String SESSION_FLAG_KEY = loginSessionKey;
    public static final String STATE_CACHE_FILE = statesListFile;
    public static final String DFC_EMAIL_KEY = dfcMailIdKey;
}
