/*
 * Reads the advertising id and the limit-tracking flag straight from the Play services binder
 * service, without its client library. The method checks that the package is installed, binds,
 * waits for the binder from the connection callback, makes two transact calls and unbinds.
 * GooglePlayServicesInfo reports tracking as the opposite of the limit flag.
 */
package com.lanrevo.sdk.moontonsdk.deviceutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the Play services advertising-id service for the id and the tracking flag; throws when the
 * service cannot be reached. Must not run on the main thread.
 */
public class GooglePlayServicesClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class GooglePlayServicesInfo {
        private final String gpsAdid;
        private final Boolean trackingEnabled;

        GooglePlayServicesInfo(String gpsAdid, Boolean trackingEnabled) {
            this.gpsAdid = gpsAdid;
            this.trackingEnabled = trackingEnabled;
        }

        public String getGpsAdid() {
            return gpsAdid;
        }

        public Boolean isTrackingEnabled() {
            return trackingEnabled;
        }
    }

    public static GooglePlayServicesInfo getGooglePlayServicesInfo(Context context) throws Exception {
        // getPackageInfo throws NameNotFoundException when the package is missing, so the call
        // fails before any binding.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        // Holds one binder. The callback offers the binder and this thread takes it; offer drops
        // any extra binder instead of blocking the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service not reachable");
        }
        try {
            // Service callbacks arrive on the main thread, so waiting there would hold up their
            // own delivery. The wait gives up after ten seconds without a binder.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service did not connect");
            }
            // The first reply is read as the id string. The second is read as an int, and any
            // non-zero value counts as limited, so 1 gives trackingEnabled false.
            String adId = transact(binder, 1, false).readString();
            boolean limited = transact(binder, 2, true).readInt() != 0;
            return new GooglePlayServicesInfo(adId, !limited);
        } finally {
            // Unbinds on every path after a successful bind, including the timeout and failed
            // transactions.
            context.unbindService(connection);
        }
    }

    private static Parcel transact(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            if (withFlag) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the caller reads it.
            // Only the request parcel is recycled here; the reply goes back to the caller.
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }
}
