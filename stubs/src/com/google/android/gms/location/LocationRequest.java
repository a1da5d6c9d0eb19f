// Stand-in for Google Play services' LocationRequest (not served by any registry): the settings of a location request.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private long mInterval = 3600000L;
    private long mFastestInterval = 600000L;
    private float mSmallestDisplacement = 0;
    private long mExpirationDuration = Long.MAX_VALUE;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * No range checks; the library throws IllegalArgumentException for a negative interval or
     * unknown priority.
     */
    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        mExpirationDuration = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
