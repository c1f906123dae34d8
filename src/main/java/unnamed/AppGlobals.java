package unnamed;

/**
 * Values kept for the whole app run. lastCheckedDtm is the time the clinic locations were last
 * fetched; null until then.
 */
public class AppGlobals {

    public static String lastCheckedDtm;
}
