// Stand-in for the Google Maps Android API's BitmapDescriptorFactory (not served by any registry).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null);
    }

    /** The default marker; the stand-in draws nothing, so the hue is not kept. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return defaultMarker();
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
