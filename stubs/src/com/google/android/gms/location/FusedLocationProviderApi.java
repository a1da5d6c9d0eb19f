// Stand-in for Google Play services' fused location provider (not served by any registry). It keeps the request and
// PendingIntent that it is given, forgets them on remove, and answers getLastLocation from Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<PendingIntent, LocationRequest> mRequests = new LinkedHashMap<PendingIntent, LocationRequest>();

    /**
     * No fix is ever delivered to the PendingIntent; the request is only recorded.
     */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        checkConnected(client);
        mRequests.put(callbackIntent, request);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        checkConnected(client);
        mRequests.remove(callbackIntent);
    }

    /** The requests now active, by the PendingIntent that receives their fixes. */
    public synchronized Map<PendingIntent, LocationRequest> getRequests() {
        return new LinkedHashMap<PendingIntent, LocationRequest>(mRequests);
    }

    /**
     * Gives the newest last-known fix among LocationManager's permitted providers, not a fused
     * fix.
     */
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // The provider is not permitted: skip it.
            }
        }
        return best;
    }

    private static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
