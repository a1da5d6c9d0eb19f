// Stand-in for the Google Maps Android API's Marker (not served by any registry): a marker on the map stand-in.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng mPosition;
    private String mSnippet;
    private final String mTitle;

    /**
     * The icon and draggable flag set on the options are dropped here, whereas the public Marker
     * keeps both.
     */
    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getTitle() {
        return mTitle;
    }

    public void showInfoWindow() {
        // No window to draw.
    }
}
