// Stand-in for the Google Maps Android API's GoogleMap (not served by any registry). It draws nothing: it keeps its
// markers, circles and camera so that a run can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private LatLng mCameraTarget;
    private float mCameraZoom;
    private boolean mIndoorEnabled;

    /**
     * Only stored; no indoor map is shown.
     */
    public void setIndoorEnabled(boolean enabled) {
        mIndoorEnabled = enabled;
    }

    /**
     * Only records target and zoom for reading back; the library's map redraws its view.
     */
    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        mCameraZoom = update.mZoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, mCircles);
        mCircles.add(circle);
        return circle;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Circle> getCircles() {
        return mCircles;
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }
}
