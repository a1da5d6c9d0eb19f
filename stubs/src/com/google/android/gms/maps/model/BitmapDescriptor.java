// Stand-in for the Google Maps Android API's BitmapDescriptor (not served by any registry): a marker image, either a
// bitmap or the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The image, or null for the default marker. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
