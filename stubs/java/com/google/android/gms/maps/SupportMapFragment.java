// Stand-in for the Google Maps Android API's SupportMapFragment, because the Google Maps Android API cannot be had here.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose view draws nothing. Its map is made with the view and keeps what the app puts
 * on it.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext().getApplicationContext());
        return new View(inflater.getContext());
    }

    /**
     * Returns null until the fragment's view exists, as the real fragment does.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
