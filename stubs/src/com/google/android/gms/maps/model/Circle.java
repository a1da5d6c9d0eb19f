// Stand-in for the Google Maps Android API's Circle (not served by any registry): a circle drawn on the map stand-in.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final LatLng mCenter;
    private final double mRadius;
    private final List<Circle> mShownOn;

    /**
     * Only center and radius are kept from the options; the public Circle also holds the fill and
     * stroke settings.
     */
    public Circle(CircleOptions options, List<Circle> shownOn) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mShownOn = shownOn;
    }

    /** Takes the circle off the map. */
    public void remove() {
        mShownOn.remove(this);
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }
}
