/*
 * Stand-in for Google Maps' GoogleMap: keeps the markers and polylines the app adds and shows them
 * as text in its fragment's view. With my-location enabled it hands the device's location fixes
 * (LocationManager) to the OnMyLocationChangeListener, as the real map's my-location layer does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final SupportMapFragment mFragment;
    private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
    private final ArrayList<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
    private final UiSettings mUiSettings = new UiSettings();
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMyLocationChangeListener mMyLocationChangeListener;
    private LocationListener mLocationListener;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mostrar();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
        mostrar();
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mostrar();
    }

    /**
     * Does nothing in this stub, whereas the real map moves its camera to the update.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    /**
     * The type is ignored here; the real map switches how it draws its tiles.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) mFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationListener != null) {
            lm.removeUpdates(mLocationListener);
            mLocationListener = null;
        }
        if (enabled) {
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (mMyLocationChangeListener != null) {
                        mMyLocationChangeListener.onMyLocationChange(location);
                    }
                }
            };
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener, Looper.getMainLooper());
        }
    }

    /** Writes what the map holds into the fragment's view. */
    void mostrar() {
        LinearLayout vista = mFragment.getVista();
        if (vista == null) {
            return;
        }
        vista.removeAllViews();
        for (PolylineOptions polyline : mPolylines) {
            TextView linea = new TextView(vista.getContext());
            linea.setText("— " + polyline.getPoints().size() + " puntos");
            linea.setTextColor(polyline.getColor());
            vista.addView(linea);
        }
        for (final Marker marker : mMarkers) {
            // Untitled markers get no line in this stub, whereas the real map still draws them and
            // only skips their info window.
            if (marker.getTitle() == null) {
                continue;
            }
            TextView titulo = new TextView(vista.getContext());
            titulo.setText(marker.getTitle());
            titulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfoWindowClickListener != null) {
                        mInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            vista.addView(titulo);
        }
    }
}
