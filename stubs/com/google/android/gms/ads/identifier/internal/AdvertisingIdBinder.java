// Stand-in for the Google Play services advertising-id service: the binder its START intent binds
// to. Transaction 1 answers the advertising id, transaction 2 whether ad tracking is limited
// (1) or not (0), both for the IAdvertisingIdService interface token.
package com.google.android.gms.ads.identifier.internal;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdBinder extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String id;
    private final boolean limitTracking;

    public AdvertisingIdBinder(String id, boolean limitTracking) {
        this.id = id;
        this.limitTracking = limitTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 1) reply.writeString(id);
        else reply.writeInt(limitTracking ? 1 : 0);
        return true;
    }
}
