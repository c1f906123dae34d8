/*
 * Turns incoming binder transactions for the app-update service callback into calls on the
 * abstract callback methods. The constructor registers the interface descriptor with the base
 * stub. dispatchTransaction then reads one Bundle from the parcel, checks that no data follows it,
 * and routes it by transaction code.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

public abstract class AppUpdateCallbackStub extends BinderStub implements AppUpdateServiceCallback {
    public AppUpdateCallbackStub() {
        super("com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Code 2 goes to onRequestInfo and code 3 to onCompleteUpdate. Any other code returns
        // false, so the base class treats it as not handled.
        if (code != 2) {
            if (code != 3) {
                return false;
            }
            Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
            ParcelHelper.enforceNoDataAvail(data);
            onCompleteUpdate(bundle);
        } else {
            Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
            ParcelHelper.enforceNoDataAvail(data);
            onRequestInfo(bundle);
        }
        return true;
    }
}
