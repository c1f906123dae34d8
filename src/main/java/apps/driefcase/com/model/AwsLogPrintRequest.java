/*
 * Holds a log entry's stream, message and timestamp, with no getters. group has no setter, so
 * every instance keeps AppConstants.logPath.
 */
package apps.driefcase.com.model;

import unnamed.AppConstants;

public class AwsLogPrintRequest {

    String group = AppConstants.logPath;
    String stream;
    String msg;
    String timestamp;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
