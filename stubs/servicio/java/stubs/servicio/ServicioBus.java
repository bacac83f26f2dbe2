/*
 * Stand-in for the bus company's web service (Config's bus-service.example URLs) and for the
 * geocoding URL of the route planner, neither of which can be had here. A small HTTP server on a
 * free local port, reached through the JVM's proxy setting (usarComoProxy), so the app's own
 * URLs are left as they are. It serves the invented network of red_puertollano.json and works
 * its answers out from it: sync_all sends the rows newer than the versions the app holds,
 * tiempos_gmv the minutes to each line's next bus at a stop from the timetable and the clock,
 * directions a walk - bus - walk plan over the routes (or a walk), geocode the places whose name
 * holds the text (none for an empty text).
 */
package stubs.servicio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class ServicioBus implements Closeable {

    /** Tables of a sync, in the order the app sends their versions. */
    private static final String[] TABLAS = {"paradas", "lineas", "trayectos", "punto_itinerario",
            "modelo_servicio_cabecera", "modelo_servicio_detalle", "calendario", "tipo_dia"};
    private static final String RAIZ = "/comunicaciones/comunicaciones.php/";
    private static final String GEOCODIFICAR = "/maps/api/geocode/json";

    private static volatile ServicioBus enMarcha;

    private final JSONObject datos;
    private final Clock reloj;
    private final ServerSocket socket;
    private final Planificador planificador;

    public ServicioBus(JSONObject datos, Clock reloj) throws IOException {
        this.datos = datos;
        this.reloj = reloj;
        this.planificador = new Planificador(datos);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread aceptar = new Thread(this::aceptar, "servicio-bus");
        aceptar.setDaemon(true);
        aceptar.start();
        enMarcha = this;
    }

    /** The network of red_puertollano.json. */
    public static JSONObject red() throws IOException, JSONException {
        try (InputStream in = ServicioBus.class.getResourceAsStream("/red_puertollano.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8));
        }
    }

    /** The server started last, whose places the geocoder stand-in answers with. */
    static ServicioBus enMarcha() {
        return enMarcha;
    }

    public JSONObject getDatos() {
        return datos;
    }

    /** Sends every plain-HTTP request of this JVM through this server. */
    public void usarComoProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
    }

    @Override
    public void close() throws IOException {
        socket.close();
        if (enMarcha == this) {
            enMarcha = null;
        }
    }

    private void aceptar() {
        while (!socket.isClosed()) {
            try {
                final Socket conexion = socket.accept();
                Thread t = new Thread(() -> atender(conexion), "servicio-bus-peticion");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void atender(Socket conexion) {
        try (Socket c = conexion) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String peticion = in.readLine();
            String host = "";
            for (String cabecera = in.readLine(); cabecera != null && !cabecera.isEmpty(); cabecera = in.readLine()) {
                if (cabecera.regionMatches(true, 0, "Host:", 0, 5)) {
                    host = cabecera.substring(5).trim();
                }
            }
            String destino = peticion == null ? "" : peticion.split(" ")[1];
            if (destino.startsWith("http://")) {
                int barra = destino.indexOf('/', 7);
                host = destino.substring(7, barra);
                destino = destino.substring(barra);
            }
            int estado = 200;
            String cuerpo;
            try {
                cuerpo = responder(host, destino);
            } catch (RuntimeException | JSONException e) {
                cuerpo = null;
            }
            if (cuerpo == null) {
                estado = 404;
                cuerpo = "{\"error\":\"no encontrado\"}";
            }
            byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + estado + (estado == 200 ? " OK" : " Not Found") + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The answer's JSON, or null when nothing is served at that address. */
    String responder(String host, String destino) throws JSONException {
        String ruta = destino;
        String consulta = "";
        int interrogacion = destino.indexOf('?');
        if (interrogacion >= 0) {
            ruta = destino.substring(0, interrogacion);
            consulta = destino.substring(interrogacion + 1);
        }
        if (ruta.equals(GEOCODIFICAR)) {
            return geocodificar(parametro(consulta, "address")).toString();
        }
        if (!ruta.startsWith(RAIZ)) {
            return null;
        }
        String[] partes = ruta.substring(RAIZ.length()).split("/");
        for (int i = 0; i < partes.length; i++) {
            partes[i] = decodificar(partes[i]);
        }
        if (partes[0].equals("sync_all")) {
            return sincronizar(partes.length > 2 ? partes[2].split("\\$") : new String[0]).toString();
        }
        if (partes.length > 3 && partes[0].equals("sync") && partes[1].equals("tiempos_gmv")) {
            return tiempos(Long.parseLong(partes[3])).toString();
        }
        if (partes.length > 6 && partes[0].equals("sync") && partes[1].equals("directions")) {
            return planificador.planificar(Double.parseDouble(partes[2]), Double.parseDouble(partes[3]),
                    Double.parseDouble(partes[4]), Double.parseDouble(partes[5]), partes[6]).toString();
        }
        return null;
    }

    private JSONObject sincronizar(String[] versiones) throws JSONException {
        JSONObject respuesta = new JSONObject();
        for (int t = 0; t < TABLAS.length; t++) {
            int tiene = t < versiones.length ? Integer.parseInt(versiones[t].trim()) : 0;
            JSONArray filas = datos.getJSONArray(TABLAS[t]);
            JSONArray nuevas = new JSONArray();
            for (int i = 0; i < filas.length(); i++) {
                if (Integer.parseInt(filas.getJSONObject(i).getString("version")) > tiene) {
                    nuevas.put(filas.getJSONObject(i));
                }
            }
            respuesta.put(TABLAS[t], nuevas);
        }
        String ahora = LocalDateTime.now(reloj.withZone(ZoneOffset.UTC))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        respuesta.put("fecha_hora", new JSONArray().put(new JSONObject().put("valor", ahora)));
        return respuesta;
    }

    /** Minutes to each line's next bus at the stop, on today's service days. */
    private JSONObject tiempos(long idParada) throws JSONException {
        LocalDateTime ahora = LocalDateTime.now(reloj);
        String dia = String.valueOf("LMXJVSD".charAt(ahora.getDayOfWeek().getValue() - 1));
        JSONArray puntos = vivas("punto_itinerario");
        JSONArray trayectos = vivas("trayectos");
        JSONArray detalles = vivas("modelo_servicio_detalle");
        JSONArray cabeceras = vivas("modelo_servicio_cabecera");
        List<long[]> llegadas = new ArrayList<long[]>();
        for (int p = 0; p < puntos.length(); p++) {
            JSONObject punto = puntos.getJSONObject(p);
            if (Long.parseLong(punto.getString("id_parada")) != idParada) {
                continue;
            }
            JSONObject trayecto = buscar(trayectos, "id_trayecto", punto.getLong("id_trayecto"));
            if (trayecto == null) {
                continue;
            }
            long idLinea = trayecto.getLong("id_linea");
            for (int d = 0; d < detalles.length(); d++) {
                JSONObject detalle = detalles.getJSONObject(d);
                JSONObject cabecera = buscar(cabeceras, "id_modelo_servicio_cabecera", detalle.getLong("id_modelo_servicio_cabecera"));
                if (!detalle.getString("codigo_trayecto").equals(trayecto.getString("codigo")) || cabecera == null
                        || !cabecera.getString("dias").contains(dia) || !vigente(cabecera, ahora.toLocalDate())) {
                    continue;
                }
                LocalDateTime llegada = ahora.toLocalDate().atTime(LocalTime.parse(detalle.getString("hora_inicio")))
                        .plusMinutes(Long.parseLong(punto.getString("tiempo_origen")));
                long segundos = Duration.between(ahora, llegada).getSeconds();
                if (segundos >= 0) {
                    llegadas.add(new long[]{idLinea, segundos / 60});
                }
            }
        }
        JSONArray resultado = new JSONArray();
        List<Long> vistas = new ArrayList<Long>();
        llegadas.sort((a, b) -> Long.compare(a[1], b[1]));
        for (long[] llegada : llegadas) {
            if (vistas.contains(llegada[0])) {
                continue;
            }
            vistas.add(llegada[0]);
            resultado.put(new JSONObject().put("tiempo_llegada_minutos", llegada[1])
                    .put("tiempo_llegada_string", llegada[1] + " min")
                    .put("id_parada", idParada).put("id_linea", llegada[0]));
        }
        String mensaje = resultado.length() > 0
                ? "Tiempos según horario, " + ahora.toLocalTime().withNano(0).withSecond(0)
                : "No hay más servicios hoy en esta parada";
        return new JSONObject().put("mensaje", mensaje).put("resultado", resultado);
    }

    /**
     * Each result in this stub holds only address_components with a single long_name. Real
     * Geocoding API results also carry formatted_address, geometry, place_id and types, each
     * component has short_name and types too, and the real reply has a status field beside
     * results.
     */
    private JSONObject geocodificar(String texto) throws JSONException {
        JSONArray resultados = new JSONArray();
        for (String nombre : lugares(texto)) {
            resultados.put(new JSONObject().put("address_components",
                    new JSONArray().put(new JSONObject().put("long_name", nombre))));
        }
        return new JSONObject().put("results", resultados);
    }

    /** Names of the stops and places holding the text, ignoring case and accents; none for an empty text. */
    List<String> lugares(String texto) throws JSONException {
        List<String> nombres = new ArrayList<String>();
        if (texto.trim().isEmpty()) {
            return nombres;
        }
        for (JSONObject lugar : todosLosLugares()) {
            if (normalizar(lugar.getString("nombre")).contains(normalizar(texto))) {
                nombres.add(lugar.getString("nombre"));
            }
        }
        return nombres;
    }

    /** Stops and places as {nombre, latitud, longitud}. */
    List<JSONObject> todosLosLugares() throws JSONException {
        List<JSONObject> todos = new ArrayList<JSONObject>();
        JSONArray paradas = vivas("paradas");
        for (int i = 0; i < paradas.length(); i++) {
            JSONObject parada = paradas.getJSONObject(i);
            todos.add(new JSONObject().put("nombre", parada.getString("nombre_largo"))
                    .put("latitud", parada.getDouble("latitud")).put("longitud", parada.getDouble("longitud")));
        }
        JSONArray lugares = datos.getJSONArray("lugares");
        for (int i = 0; i < lugares.length(); i++) {
            todos.add(lugares.getJSONObject(i));
        }
        return todos;
    }

    private JSONArray vivas(String tabla) throws JSONException {
        return vivas(datos, tabla);
    }

    /** The rows of a table that are not marked deleted. */
    static JSONArray vivas(JSONObject datos, String tabla) throws JSONException {
        JSONArray filas = datos.getJSONArray(tabla);
        JSONArray vivas = new JSONArray();
        for (int i = 0; i < filas.length(); i++) {
            if (filas.getJSONObject(i).optInt("delete", 0) == 0) {
                vivas.put(filas.getJSONObject(i));
            }
        }
        return vivas;
    }

    static JSONObject buscar(JSONArray filas, String campo, long valor) throws JSONException {
        for (int i = 0; i < filas.length(); i++) {
            if (filas.getJSONObject(i).getLong(campo) == valor) {
                return filas.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean vigente(JSONObject fila, LocalDate dia) throws JSONException {
        LocalDate alta = LocalDate.parse(fila.getString("fecha_alta"));
        LocalDate baja = LocalDate.parse(fila.getString("fecha_baja"));
        return !dia.isBefore(alta) && (baja.getYear() == 1900 || dia.isBefore(baja));
    }

    static String normalizar(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private static String parametro(String consulta, String nombre) {
        for (String par : consulta.split("&")) {
            if (par.startsWith(nombre + "=")) {
                return decodificar(par.substring(nombre.length() + 1));
            }
        }
        return "";
    }

    private static String decodificar(String texto) {
        return URLDecoder.decode(texto.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
