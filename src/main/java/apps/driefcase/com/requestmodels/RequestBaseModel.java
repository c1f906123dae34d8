/*
 * Base class for the request models here, holding one command-type string that each subclass
 * inherits.
 */
package apps.driefcase.com.requestmodels;

public class RequestBaseModel {
    /**
     * Private, so subclasses and callers reach it only through the accessor pair below; it stays
     * null until setCommandType is called.
     */
    private String CommandType;
    public String getCommandType() {
        return CommandType;
    }
    public void setCommandType(String commandType) {
        CommandType = commandType;
    }
}
