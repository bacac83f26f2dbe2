/*
 * Stand-in for the platform's geocoding backend (android.location.Geocoder asks an outside
 * service, which can't be had here). Registered as a Robolectric shadow in robolectric.properties,
 * it answers from the places of the network that ServicioBus serves: by name, the places whose
 * name holds the text (ignoring case and accents); by position, the nearest place.
 */
package stubs.servicio;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class SombraGeocoder {

    @Implementation
    protected void getFromLocationName(String nombre, int maximo, double latInferior, double lonInferior,
                                       double latSuperior, double lonSuperior, Geocoder.GeocodeListener listener)
            throws JSONException {
        List<Address> direcciones = new ArrayList<Address>();
        ServicioBus servicio = ServicioBus.enMarcha();
        if (servicio != null) {
            for (JSONObject lugar : servicio.todosLosLugares()) {
                // The four bounding-box arguments are never read, so matching places outside the
                // box are returned too, unlike Android's Geocoder, which limits results to that
                // box.
                if (direcciones.size() < maximo
                        && ServicioBus.normalizar(lugar.getString("nombre")).contains(ServicioBus.normalizar(nombre.trim()))) {
                    direcciones.add(direccion(lugar));
                }
            }
        }
        listener.onGeocode(direcciones);
    }

    @Implementation
    protected void getFromLocation(double latitud, double longitud, int maximo, Geocoder.GeocodeListener listener)
            throws JSONException {
        List<Address> direcciones = new ArrayList<Address>();
        ServicioBus servicio = ServicioBus.enMarcha();
        JSONObject cercano = null;
        if (servicio != null) {
            for (JSONObject lugar : servicio.todosLosLugares()) {
                if (cercano == null || metros(latitud, longitud, lugar) < metros(latitud, longitud, cercano)) {
                    cercano = lugar;
                }
            }
        }
        if (cercano != null && maximo > 0) {
            direcciones.add(direccion(cercano));
        }
        listener.onGeocode(direcciones);
    }

    private static double metros(double latitud, double longitud, JSONObject lugar) throws JSONException {
        return Planificador.metros(latitud, longitud, lugar.getDouble("latitud"), lugar.getDouble("longitud"));
    }

    private static Address direccion(JSONObject lugar) throws JSONException {
        Address direccion = new Address(Locale.getDefault());
        direccion.setAddressLine(0, lugar.getString("nombre"));
        direccion.setLatitude(lugar.getDouble("latitud"));
        direccion.setLongitude(lugar.getDouble("longitud"));
        return direccion;
    }
}
