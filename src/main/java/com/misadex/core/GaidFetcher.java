/*
 * Reads the device's advertising ID by binding to the Google Play services identifier service and
 * making raw binder calls. It returns the ID as "GAID:" plus the ID, "@" and "y" or "n" for the
 * limit-ad-tracking flag. fetchAdvertisingId binds, blocks in AdIdServiceConnection until
 * onServiceConnected hands over the binder, queries both values through AdIdServiceProxy, then
 * unbinds. On failure it returns the last string it built, or null if none was built. It must run
 * off the main thread, since onServiceConnected is delivered there and takeBinder would wait
 * forever.
 */
package com.misadex.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.misadex.core.log.AdLogger;

import java.util.concurrent.LinkedBlockingQueue;

public class GaidFetcher {

    private static GaidFetcher instance;

    /**
     * Last result built; every failure path returns it unchanged.
     */
    private String cachedAdId;

    public static GaidFetcher getInstance() {
        if (instance == null) {
            instance = new GaidFetcher();
        }
        return instance;
    }

    public String fetchAdvertisingId(Context context) {
        AdIdInfo adIdInfo = null;
        // AdId 를 가져오려면 현재 디바이스에 플레이 스토어가 있는지 먼저 확인해야 한다
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Without the store package, the previous result, possibly null, is returned.
            return cachedAdId;
        }
        AdIdServiceConnection serviceConnection = new AdIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // If binding is refused, adIdInfo stays null and the cached value is returned.
        if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // Blocks until the service connects and delivers its binder.
                AdIdServiceProxy serviceProxy = new AdIdServiceProxy(serviceConnection.takeBinder());
                // true is sent as the hint for the limit-tracking query.
                adIdInfo = new AdIdInfo(serviceProxy.getId(), serviceProxy.limitAdTracking(true));
            } catch (Exception e) {
                e.printStackTrace();
                return cachedAdId;
            } finally {
                // Unbinding in finally releases the connection whether the queries succeed or
                // throw; errors from unbinding are ignored.
                if (context != null) {
                    try {
                        context.unbindService(serviceConnection);
                    } catch (Exception e) {}
                }
            }
        }
        if (adIdInfo != null) {
            String advertisingId = adIdInfo.getAdId();
            boolean limitAdTracking = adIdInfo.isLimitAdTracking();
            // Example: ID "abc" with tracking limited gives "GAID:abc@y".
            this.cachedAdId = "GAID:" + advertisingId + "@" + ((limitAdTracking) ? "y" : "n");
            AdLogger.getInstance().debug(null, this.cachedAdId);
        }
        return this.cachedAdId;
    }

    public static final class AdIdInfo {
        private final String adId;
        private final boolean limitTracking;

        AdIdInfo(String adId, boolean limitTracking) {
            this.adId = adId;
            this.limitTracking = limitTracking;
        }

        public String getAdId() {
            return this.adId;
        }

        public boolean isLimitAdTracking() {
            return this.limitTracking;
        }
    }

    /**
     * Bridges the asynchronous bind callback to the caller waiting in fetchAdvertisingId.
     */
    static final class AdIdServiceConnection implements ServiceConnection {
        boolean binderTaken = false;
        /**
         * Capacity one; hands the binder from the connection callback to the thread waiting in
         * takeBinder.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        private AdIdServiceConnection() { }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException ignored) { }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) { }

        public IBinder takeBinder() throws InterruptedException {
            // Single-use: a second call throws IllegalStateException instead of waiting on an
            // already emptied queue.
            if (this.binderTaken) throw new IllegalStateException();
            this.binderTaken = true;
            return this.binderQueue.take();
        }
    }

    static final class AdIdServiceProxy implements IInterface {
        private IBinder binder;

        public AdIdServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        /**
         * Writes the interface token, runs transaction 1, rethrows any remote exception through
         * readException, then reads the ID string. Both parcels are recycled in finally.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends the hint as 1 or 0 with transaction 2. The result starts as limited, and only a
         * reply of 0 makes it false.
         */
        public boolean limitAdTracking(boolean defaultHint) throws RemoteException {
            boolean limited = true;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(defaultHint ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                int result = reply.readInt();
                if (result == 0) {
                    limited = false;
                }
                return limited;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
