// Stand-in for the Google Maps Android API's Circle (not served by any registry): a circle drawn on the map stand-in.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng mCenter;
    private final double mRadius;

    public Circle(CircleOptions options) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
