// Stand-in for Firebase Remote Config (not served): values live in memory; defaults come from the
// app's defaults XML and a fetch reads key/values as JSON from <driefcase.server>/remote-config.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {

    void remove();
}
