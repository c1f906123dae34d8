/*
 * Binder interface whose three calls each take a Bundle and a callback: one reports a result, and
 * two request an action or a status.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBundleService extends IInterface {
    void notifyResult(Bundle bundle, ResultCallback callback) throws RemoteException;

    void requestAction(Bundle bundle, StatusCallback callback) throws RemoteException;

    void requestStatus(Bundle bundle, StatusCallback callback) throws RemoteException;

}
