// Stand-in for the Google Maps Android API's SupportMapFragment (not served by any registry): a support-v4 Fragment
// with an empty view that holds the GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Always gives the same map at once, whereas the public fragment's getMap gives null until its
     * map is ready.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
