package unnamed;

/**
 * Holds the app-wide privacy level setting.
 */
public abstract class PrivacyConfig {

    /**
     * Defines the levels  of desired privacy a user can choose
     */
    public enum Level {
        FULL,
        MINIMUM,
        NONE
    }

    /**
     * Default level of desired privacy is set to Level.MINIMUM.
     */
    public static Level level = Level.MINIMUM;


    private static boolean consentGiven = false;

    /**
     * Returns the currently selected privacy level.
     *
     * @return Level the current privacy setting
     */
    public static Level getLevel(){

        return level;
    }

    public static boolean isConsentGiven(){
        return consentGiven;
    }

}
