/*
 * Client-side binder proxy for the express integrity service. Each call packs its arguments into a
 * fresh parcel from the base class, always the bundle first and then the callback binder. It then
 * sends the parcel with its own transaction code. The remote side must read the values in that
 * same order.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ExpressIntegrityServiceProxy extends BaseBinderProxy implements IBundleService {
    ExpressIntegrityServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.integrity.protocol.IExpressIntegrityService");
    }

    @Override
    public final void notifyResult(Bundle bundle, ResultCallback callback) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, bundle);
        // The callback is sent as a binder reference so the service can call back into this
        // process; an object that is not an IBinder fails this cast.
        parcel.writeStrongBinder((IBinder) callback);
        // Transaction codes 6, 2 and 3 choose the remote method and must match the codes the
        // service side expects.
        transact(6, parcel);
    }

    @Override
    public final void requestAction(Bundle bundle, RequestCallback callback) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, bundle);
        parcel.writeStrongBinder((IBinder) callback);
        transact(2, parcel);
    }

    @Override
    public final void requestStatus(Bundle bundle, RequestCallback callback) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelUtils.writeParcelable(parcel, bundle);
        parcel.writeStrongBinder((IBinder) callback);
        transact(3, parcel);
    }
}
