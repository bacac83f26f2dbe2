/*
 * Part of the web service stand-in (see ServicioBus): the route planner behind
 * sync/directions/{latO}/{lonO}/{latD}/{lonD}/{idioma}. It walks to a stop, rides one route of the
 * network and walks from a later stop of that route to the destination, choosing the quickest
 * such trip with walks of at most a kilometre each. Walking straight to the destination is one
 * walking order instead when it takes no longer than that trip, or, with no such trip, when it is a
 * kilometre at most. When nothing joins the two, the answer has no "ordenes" at all, as for an
 * address the stand-in doesn't serve, and the app reads that as no route.
 */
package stubs.servicio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Planificador {

    private static final double METROS_POR_MINUTO = 80;
    private static final double MAXIMO_A_PIE = 1000;

    private final JSONObject datos;

    Planificador(JSONObject datos) {
        this.datos = datos;
    }

    JSONObject planificar(double latO, double lonO, double latD, double lonD, String idioma) throws JSONException {
        boolean ingles = idioma.equals("2");
        JSONArray trayectos = ServicioBus.vivas(datos, "trayectos");
        JSONObject mejorTrayecto = null;
        List<JSONObject> mejorTramo = null;
        double mejorTiempo = Double.MAX_VALUE;
        for (int t = 0; t < trayectos.length(); t++) {
            JSONObject trayecto = trayectos.getJSONObject(t);
            List<JSONObject> puntos = puntos(trayecto.getLong("id_trayecto"));
            for (int i = 0; i < puntos.size(); i++) {
                double ida = distancia(latO, lonO, puntos.get(i));
                if (esParada(puntos.get(i)) && ida <= MAXIMO_A_PIE) {
                    for (int j = i + 1; j < puntos.size(); j++) {
                        double vuelta = distancia(latD, lonD, puntos.get(j));
                        if (esParada(puntos.get(j)) && vuelta <= MAXIMO_A_PIE) {
                            double tiempo = (ida + vuelta) / METROS_POR_MINUTO + minutos(puntos.get(j)) - minutos(puntos.get(i));
                            if (tiempo < mejorTiempo) {
                                mejorTiempo = tiempo;
                                mejorTrayecto = trayecto;
                                mejorTramo = puntos.subList(i, j + 1);
                            }
                        }
                    }
                }
            }
        }
        JSONArray ordenes = new JSONArray();
        long metrosAPie = Math.round(metros(latO, lonO, latD, lonD));
        if (mejorTrayecto != null ? metrosAPie / METROS_POR_MINUTO <= mejorTiempo : metrosAPie <= MAXIMO_A_PIE) {
            ordenes.put(orden("WALKING", metrosAPie / METROS_POR_MINUTO, latO, lonO, latD, lonD,
                    ingles ? "Walk " + metrosAPie + " m to your destination"
                            : "Camina " + metrosAPie + " m hasta tu destino",
                    linea(new double[][]{{latO, lonO}, {latD, lonD}})));
        } else if (mejorTrayecto == null) {
            return new JSONObject();
        } else {
            JSONObject subida = mejorTramo.get(0);
            JSONObject bajada = mejorTramo.get(mejorTramo.size() - 1);
            String paradaSubida = nombreParada(subida);
            String paradaBajada = nombreParada(bajada);
            JSONObject linea = ServicioBus.buscar(datos.getJSONArray("lineas"), "id_linea", mejorTrayecto.getLong("id_linea"));
            int paradas = 0;
            for (JSONObject punto : mejorTramo) {
                paradas += esParada(punto) ? 1 : 0;
            }
            long metrosIda = Math.round(distancia(latO, lonO, subida));
            long metrosVuelta = Math.round(distancia(latD, lonD, bajada));
            ordenes.put(orden("WALKING", metrosIda / METROS_POR_MINUTO, latO, lonO, lat(subida), lon(subida),
                    ingles ? "Walk " + metrosIda + " m to the stop " + paradaSubida
                            : "Camina " + metrosIda + " m hasta la parada " + paradaSubida,
                    linea(new double[][]{{latO, lonO}, {lat(subida), lon(subida)}})));
            double[][] recorrido = new double[mejorTramo.size()][];
            for (int k = 0; k < recorrido.length; k++) {
                recorrido[k] = new double[]{lat(mejorTramo.get(k)), lon(mejorTramo.get(k))};
            }
            ordenes.put(orden("TRANSIT", minutos(bajada) - minutos(subida), lat(subida), lon(subida), lat(bajada), lon(bajada),
                    ingles ? "Take " + linea.getString("nombre") + " at " + paradaSubida + " and get off at "
                            + paradaBajada + " (" + (paradas - 1) + " stops)"
                            : "Toma la " + linea.getString("nombre") + " en " + paradaSubida + " y bájate en "
                            + paradaBajada + " (" + (paradas - 1) + " paradas)",
                    linea(recorrido)));
            ordenes.put(orden("WALKING", metrosVuelta / METROS_POR_MINUTO, lat(bajada), lon(bajada), latD, lonD,
                    ingles ? "Walk " + metrosVuelta + " m from " + paradaBajada + " to your destination"
                            : "Camina " + metrosVuelta + " m desde " + paradaBajada + " hasta tu destino",
                    linea(new double[][]{{lat(bajada), lon(bajada)}, {latD, lonD}})));
        }
        return new JSONObject().put("ordenes", ordenes);
    }

    private JSONObject orden(String modo, double minutos, double latI, double lonI, double latF, double lonF,
                             String instrucciones, JSONArray polyline) throws JSONException {
        return new JSONObject().put("modo_viaje", modo).put("duracion", Math.round(Math.ceil(minutos)) + " min")
                .put("ubicacion_inicial_latitud", latI).put("ubicacion_inicial_longitud", lonI)
                .put("ubicacion_final_latitud", latF).put("ubicacion_final_longitud", lonF)
                .put("instrucciones", instrucciones).put("polyline", polyline).put("general", 0);
    }

    private static JSONArray linea(double[][] puntos) throws JSONException {
        JSONArray polyline = new JSONArray();
        for (double[] punto : puntos) {
            polyline.put(new JSONObject().put("latitud", punto[0]).put("longitud", punto[1]));
        }
        return polyline;
    }

    /** The route's itinerary points in their order. */
    private List<JSONObject> puntos(long idTrayecto) throws JSONException {
        JSONArray todos = ServicioBus.vivas(datos, "punto_itinerario");
        List<JSONObject> puntos = new ArrayList<JSONObject>();
        for (int i = 0; i < todos.length(); i++) {
            JSONObject punto = todos.getJSONObject(i);
            if (punto.getLong("id_trayecto") == idTrayecto) {
                puntos.add(punto);
            }
        }
        puntos.sort((a, b) -> Integer.compare(a.optInt("orden"), b.optInt("orden")));
        return puntos;
    }

    private String nombreParada(JSONObject punto) throws JSONException {
        return ServicioBus.buscar(datos.getJSONArray("paradas"), "id_parada", Long.parseLong(punto.getString("id_parada")))
                .getString("nombre_largo");
    }

    private static boolean esParada(JSONObject punto) throws JSONException {
        return Long.parseLong(punto.getString("id_parada")) != 0;
    }

    private static double minutos(JSONObject punto) throws JSONException {
        return Double.parseDouble(punto.getString("tiempo_origen"));
    }

    private static double lat(JSONObject punto) throws JSONException {
        return Double.parseDouble(punto.getString("latitud"));
    }

    private static double lon(JSONObject punto) throws JSONException {
        return Double.parseDouble(punto.getString("longitud"));
    }

    /** Metres between a point and an itinerary point. */
    private static double distancia(double lat, double lon, JSONObject punto) throws JSONException {
        return metros(lat, lon, lat(punto), lon(punto));
    }

    static double metros(double lat1, double lon1, double lat2, double lon2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
                + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
