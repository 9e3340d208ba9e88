// Stand-in for the Baidu location SDK (com.baidu.location): positions come from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hands each registered listener one position: the device's last known one (GPS, else network),
 * or, when there is none, the next one a provider reports. Places are named by Android's Geocoder
 * when it answers, else by their coordinates.
 */
public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private boolean mStarted;

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(this);
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Hands on one position and then stops listening, and reads no LocationClientOption. The Baidu
     * SDK's client reads its options and can keep reporting at the scan interval they set.
     */
    public void start() {
        if (mStarted || mLocationManager == null) {
            return;
        }
        mStarted = true;
        try {
            for (String provider : PROVIDERS) {
                final Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(last);
                        }
                    });
                    return;
                }
            }
            for (String provider : PROVIDERS) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 0, 0, mUpdateListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no such provider: no position is handed on.
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mUpdateListener);
        }
    }

    private void deliver(Location location) {
        if (!mStarted) {
            return;
        }
        // Coordinates pass on as Android reports them (WGS-84), while the Baidu SDK converts them
        // to the coordinate type set in its options, GCJ-02 by default.
        BDLocation bd = describe(location.getLatitude(), location.getLongitude());
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(bd);
        }
    }

    private BDLocation describe(double latitude, double longitude) {
        String describe = null;
        List<Poi> pois = new ArrayList<Poi>();
        List<String> names = new ArrayList<String>();
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(latitude, longitude, 5);
                if (addresses != null) {
                    for (Address a : addresses) {
                        if (describe == null && a.getMaxAddressLineIndex() >= 0) {
                            describe = a.getAddressLine(0);
                        }
                        for (String name : new String[]{a.getFeatureName(), a.getThoroughfare(),
                                a.getSubLocality(), a.getLocality(), a.getAdminArea()}) {
                            if (name != null && !name.isEmpty() && !names.contains(name)) {
                                names.add(name);
                            }
                        }
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // The geocoder gave no answer: the coordinates stand.
            }
        }
        if (describe == null) {
            describe = String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
        }
        if (names.isEmpty()) {
            names.add(String.format(Locale.US, "%.3f, %.3f 附近", latitude, longitude));
        }
        for (String name : names) {
            pois.add(new Poi(name));
        }
        return new BDLocation(latitude, longitude, describe, pois);
    }
}
