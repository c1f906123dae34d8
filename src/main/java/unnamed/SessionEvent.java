/*
 * Immutable value holding a session event's type, its session data and its app info, with
 * equality, hashing and text built from all three fields.
 */
package unnamed;

public final class SessionEvent {
    private final AppInfo applicationInfo;
    private final SessionEventType eventType;
    private final SessionData sessionData;

    public SessionEvent(SessionEventType eventType, SessionData sessionData, AppInfo applicationInfo) {
        this.eventType = eventType;
        this.sessionData = sessionData;
        this.applicationInfo = applicationInfo;
    }

    public final AppInfo getApplicationInfo() {
        return this.applicationInfo;
    }

    public final SessionEventType getEventType() {
        return this.eventType;
    }

    public final SessionData getSessionData() {
        return this.sessionData;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionEvent)) {
            return false;
        }
        SessionEvent sessionEvent = (SessionEvent) other;
        // The event type is compared by reference, while the session data and app info are
        // compared through ObjectChecks.areEqual.
        if (this.eventType != sessionEvent.eventType || !ObjectChecks.areEqual(this.sessionData, sessionEvent.sessionData) || !ObjectChecks.areEqual(this.applicationInfo, sessionEvent.applicationInfo)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines as (type*31 + data)*31 + info; for example, hashes 1, 2 and 3 give (31+2)*31+3
        // = 1026. hashCode is called directly on each field, so all three must be non-null here.
        return (((this.eventType.hashCode() * 31) + this.sessionData.hashCode()) * 31) + this.applicationInfo.hashCode();
    }

    public String toString() {
        return "SessionEvent(eventType=" + this.eventType + ", sessionData=" + this.sessionData + ", applicationInfo=" + this.applicationInfo + ')';
    }
}
