// Stand-in for Firebase Remote Config (not served): values live in memory; defaults come from the
// app's defaults XML and a fetch reads key/values as JSON from <driefcase.server>/remote-config.
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

public class FirebaseRemoteConfigException extends FirebaseException {

    public FirebaseRemoteConfigException(String detailMessage) {
        super(detailMessage);
    }

    public FirebaseRemoteConfigException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
