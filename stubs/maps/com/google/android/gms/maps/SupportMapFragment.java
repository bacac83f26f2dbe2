/*
 * Stand-in for Google Maps' SupportMapFragment (Google Play services is not served here). It is
 * not a map renderer: its view lists what the map holds, one line per titled marker and one per
 * polyline. Tapping a marker's line is tapping its info window.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;
    private LinearLayout mVista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mVista = new LinearLayout(inflater.getContext());
        mVista.setOrientation(LinearLayout.VERTICAL);
        if (mMap != null) {
            mMap.mostrar();
        }
        return mVista;
    }

    /**
     * Never null here. Google Maps gives null before the map is ready.
     */
    public GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        return mMap;
    }

    LinearLayout getVista() {
        return mVista;
    }

    @Override
    public void onDestroy() {
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
        super.onDestroy();
    }
}
