/*
 * Request carrying a single command type string, empty by default.
 */
package apps.driefcase.com.model;

public class AppConfigRequest {
    public String CommandType = "";

    public String getCommandType() {
        return CommandType;
    }

    public void setCommandType(String commandType) {
        CommandType = commandType;
    }
}
