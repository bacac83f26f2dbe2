/*
 * Shows one of eight lists, chosen by the int extra "destino": stops matching a search, all lines,
 * the stops of a line, nearby stops, favourite stops, notices, the routes of a line, or the stops
 * of a route. onCreate sets up the views and the title, then calls the one loader for that case.
 * Each loader queries the content provider through Contract URIs and turns rows into Parada, Linea
 * or Trayecto objects, mostly keeping only rows whose dates make them valid today. It then binds
 * the result to an adapter, or shows the no-results notice. The nearby case keeps every valid stop
 * in the field listaparadas, shows a waiting dialog and filters those stops by distance: first
 * from the last known position, then from each location update until onDestroy unregisters the
 * listener.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.provider.Contract;
import com.fennebex.puertollano.ui.adapters.AdapterListaLineas;
import com.fennebex.puertollano.ui.adapters.AdapterListaParadas;
import com.fennebex.puertollano.ui.adapters.AdapterListaTrayectos;
import com.fennebex.puertollano.ui.objetos.Linea;
import com.fennebex.puertollano.ui.objetos.Parada;
import com.fennebex.puertollano.ui.objetos.Trayecto;
import com.fennebex.puertollano.util.DateTime;
import com.fennebex.puertollano.util.Typefaces;
import com.fennebex.puertollano.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Esta actividad recibe un entero con el destino, dependiendo del cual se extrae o no información de la base de datos.
 */
public class ActividadListado extends Activity {

	ListView listMenuDerecho;
	TextView cartelSinResultados;
	/**
	 * Bounds of the map button, in its parent's coordinates, taken on ACTION_DOWN. Later UP and
	 * MOVE events are tested against it, so it must be set by a press before they arrive.
	 */
	Rect rect;
	TextView verlineaenmapa;

	/**
	 * One of the LISTADO_* constants below, read from the intent in onCreate; both adaptarBarra
	 * and the loader switch depend on it.
	 */
	int destino;

	public final static int LISTADO_RESULTADO_BUSQUEDA_PARADA = 0;
	public final static int LISTADO_TODAS_LINEAS = 1;
	public final static int LISTADO_TODAS_PARADAS_LINEA = 2;
	public final static int LISTADO_TODAS_PARADAS_CERCANAS = 3;
	public final static int LISTADO_FAVORITOS = 4;
	public final static int LISTADO_AVISOS = 5;
	public final static int LISTADO_TRAYECTOS = 6;
	public final static int LISTADO_PARADAS_TRAYECTO = 7;

	/**
	 * Lower-cased search text; only the stop-search case uses it.
	 */
	String filtro;
	/**
	 * Holds the line id for the line-stop and route cases, but obtenerParadasTrayecto stores the
	 * route id from "idtrayecto" in it instead.
	 */
	long idLinea;

	/**
	 * Waiting dialog for the nearby-stops search, created in MostrarDialogo and cancelled once a
	 * position has filtered the stops.
	 */
	AlertDialog alertDialog;

	/**
	 * All currently valid stops, filled only by obtenerParadasCercanas; the location code filters
	 * this list by distance on each fix.
	 */
	ArrayList<Parada> listaparadas;

	/**
	 * Set only in the nearby case, so onDestroy can tell whether there is a listener to
	 * unregister.
	 */
	private LocationManager locManager;
	private LocationListener locListener;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflar vistas
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setContentView(R.layout.listado);

		listMenuDerecho = (ListView) findViewById(R.id.list_menu_derecho);
		verlineaenmapa = (TextView) findViewById(R.id.verlineaenelmapa);
		verlineaenmapa.setTypeface(Typefaces.getNormalTypeface());
		verlineaenmapa.setVisibility(View.GONE);

		cartelSinResultados = (TextView) findViewById(R.id.cartel_sin_resultados);
		cartelSinResultados.setTypeface(Typefaces.getNormalTypeface());

		// With no "destino" extra the value is 0, the search-result case, which also needs the
		// "filtro" extra.
		destino = getIntent().getIntExtra("destino", 0);

		// The title has to be set from destino here, before the loader runs.
		adaptarBarra();

		switch (destino) {
		case LISTADO_RESULTADO_BUSQUEDA_PARADA:
			buscarResultadoBusquedaParada();
			break;
		case LISTADO_TODAS_LINEAS:
			obtenerListaLineas();
			break;
		case LISTADO_TODAS_PARADAS_LINEA:
			obtenerListaParadasLinea();
			break;
		case LISTADO_TODAS_PARADAS_CERCANAS:
			obtenerParadasCercanas();
			break;
		case LISTADO_FAVORITOS:
			obtenerFavoritos();
			break;
		case LISTADO_AVISOS:
			obtenerAvisos();
			break;
		case LISTADO_TRAYECTOS:
			obtenerTrayectos();
			break;
		case LISTADO_PARADAS_TRAYECTO:
			obtenerParadasTrayecto();
			break;
		default:
			break;
		}

	}

	private void adaptarBarra() {
		// Adaptamos el titulo
		((TextView) findViewById(R.id.txt_titulo)).setTypeface(Typefaces.getNormalTypeface());

		((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow in the custom bar behaves like the system back key.
				onBackPressed();
			}
		});

		// Nearby stops (LISTADO_TODAS_PARADAS_CERCANAS) set no title.
		switch (destino) {
		case LISTADO_RESULTADO_BUSQUEDA_PARADA:
			((TextView) findViewById(R.id.txt_titulo)).setText(getString(R.string.listado_de_paradas));
			break;
		case LISTADO_TODAS_LINEAS:
			((TextView) findViewById(R.id.txt_titulo)).setText(getString(R.string.todaslaslineas));
			break;
		case LISTADO_TODAS_PARADAS_LINEA:
			((TextView) findViewById(R.id.txt_titulo)).setText(getString(R.string.listado_de_paradas));
			break;
		case LISTADO_FAVORITOS:
			((TextView) findViewById(R.id.txt_titulo)).setText(getString(R.string.mis_favoritos));
			break;
		case LISTADO_AVISOS:
			((TextView) findViewById(R.id.txt_titulo)).setText(getString(R.string.listado_avisos));
			break;
		case LISTADO_TRAYECTOS:
			((TextView) findViewById(R.id.txt_titulo)).setText(getString(R.string.trayectos));
			break;
		case LISTADO_PARADAS_TRAYECTO:
			((TextView) findViewById(R.id.txt_titulo)).setText(getString(R.string.paradas));
			break;
		default:
			break;
		}
	}

	/**
	 * Favourites hide the map button and delegate the loading to extraerDatos.
	 */
	private void obtenerFavoritos() {
		listMenuDerecho = (ListView) findViewById(R.id.list_menu_derecho);
		TextView t = (TextView) findViewById(R.id.verlineaenelmapa);
		t.setVisibility(View.GONE);
		extraerDatos();
	}

	/**
	 * Builds the list of favourite stops in two steps. It reads the saved stop ids in id order,
	 * then queries each stop by id. Unlike the other stop lists, these rows are not filtered by
	 * their validity dates, and repeated ids are not removed. The local listaparadas hides the
	 * field of the same name, so the nearby-stop list is left untouched.
	 */
	private void extraerDatos() {
		ArrayList<Parada> listaparadas;
		// Extraemos los puntos
		String[] projectionFavoritos = { "id_parada" };
		Cursor cFavoritos = getContentResolver().query(Contract.Favoritos.buildFavoritoUri(), projectionFavoritos, null, null, "id_parada");

		ArrayList<Long> listaFavoritos = new ArrayList<Long>();
		listaparadas = new ArrayList<Parada>();

		if (cFavoritos.moveToFirst()) {
			do {
				String[] projectionPuntos = { "id_parada", "paradas.codigo", "nombre_corto", "nombre_largo",
						"paradas.latitud", "paradas.longitud" };

				// Each favourite id is converted to a string to build the per-stop URI. Each
				// per-stop cursor is closed before the outer cursor moves on.
				Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUriId(cFavoritos.getLong(0) + ""), projectionPuntos, null,
						null, "nombre_largo");

				if (cPuntos.moveToFirst()) {
					do {
						Parada p = new Parada(cPuntos.getLong(0));
						p.setCodigo(cPuntos.getString(1));
						p.setNombreCorto(cPuntos.getString(2));
						p.setNombreLargo(cPuntos.getString(3));
						p.setLatitud(cPuntos.getDouble(4));
						p.setlongitud(cPuntos.getDouble(5));

						// Every stop also gets its currently valid lines, which costs one more
						// query per stop.
						p.setListaLineas(extraerLineas(p));

						listaparadas.add(p);
					} while (cPuntos.moveToNext());
				}
				cPuntos.close();
			} while (cFavoritos.moveToNext());
		}
		cFavoritos.close();

		if (listaparadas.size() > 0) {
			listMenuDerecho.setAdapter(new AdapterListaParadas(this, R.layout.item_lista_paradas, listaparadas));

		} else {
			cartelSinResultados.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Loads every valid stop without filtering by distance. The list is shown only once a position
	 * is known, so the dialog appears first. The last known fix gives a first result straight
	 * away, and live updates refine it.
	 */
	private void obtenerParadasCercanas() {
		/*
		 * Pongo el botón de ver la línea en el mapa invisible
		 */
		TextView t = (TextView) findViewById(R.id.verlineaenelmapa);
		t.setVisibility(View.GONE);
		listMenuDerecho = (ListView) findViewById(R.id.list_menu_derecho);

		String[] projectionPuntos = { "id_parada", "paradas.codigo", "nombre_corto", "nombre_largo", "paradas.latitud",
				"paradas.longitud", "paradas.fecha_alta", "paradas.fecha_baja" };

		Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUri(), projectionPuntos, null, null, "nombre_largo");

		listaparadas = new ArrayList<Parada>();

		if (cPuntos.moveToFirst()) {
			do {

				// A row is kept when today is on or after fecha_alta, and either today is before
				// fecha_baja or fecha_baja is 1900-01-01, which the code treats as "no end". Each
				// date string is split on "-" and its three parts are passed in order to DateTime.
				// For example, alta "2013-05-01" with baja "1900-01-01" is kept on any day from
				// its alta on. A string without three numeric parts throws.
				if (Util.myFechaFormato(this).compareTo(
						new DateTime(Integer.parseInt(cPuntos.getString(6).split("-")[0]), Integer.parseInt(cPuntos.getString(6).split("-")[1]),
								Integer.parseInt(cPuntos.getString(6).split("-")[2]))) >= 0
						&& (Util.myFechaFormato(this).compareTo(
								new DateTime(Integer.parseInt(cPuntos.getString(7).split("-")[0]), Integer.parseInt(cPuntos.getString(7).split(
										"-")[1]), Integer.parseInt(cPuntos.getString(7).split("-")[2]))) == -1
								|| new DateTime(1900, 1, 1).compareTo(new DateTime(Integer.parseInt(cPuntos.getString(7).split("-")[0]),
										Integer.parseInt(cPuntos.getString(7).split("-")[1]), Integer.parseInt(cPuntos.getString(7).split("-")[2]))) == 0)) {
					Parada p = new Parada(cPuntos.getLong(0));
					p.setCodigo(cPuntos.getString(1));
					p.setNombreCorto(cPuntos.getString(2));
					p.setNombreLargo(cPuntos.getString(3));
					p.setLatitud(cPuntos.getDouble(4));
					p.setlongitud(cPuntos.getDouble(5));

					p.setListaLineas(extraerLineas(p));

					listaparadas.add(p);
				}
			} while (cPuntos.moveToNext());
		}
		cPuntos.close();

		MostrarDialogo();
		cogerUltimaPosicion();
		comenzarLocalizacion();
	}

	/**
	 * Filters the stops by distance from the last known position, as soon as one is available. The
	 * position is used only when its latitude is above 0. With no fix, ultimaPosicion returns {0,
	 * 0}, so nothing is shown and the dialog stays open until the listener gets a location.
	 */
	private void cogerUltimaPosicion() {
		double[] posicion = ultimaPosicion();

		if (posicion[0] > 0) {
			Location location = new Location("");
			location.setLatitude(posicion[0]);
			location.setLongitude(posicion[1]);

			ArrayList<Parada> cercanas = new ArrayList<Parada>();

			for (int i = 0; i < listaparadas.size(); i++) {
				Location loc1 = new Location("");
				loc1.setLatitude(listaparadas.get(i).getLatitud());
				loc1.setLongitude(listaparadas.get(i).getlongitud());
				float distanceInMeters = location.distanceTo(loc1);
				// Stops within Config.DISTANCIA_PARADAS_CERCANAS metres are kept. The distance is
				// truncated to whole metres and stored on the same Parada object, so a later fix
				// overwrites it.
				if (distanceInMeters <= Config.DISTANCIA_PARADAS_CERCANAS) {
					Parada p = listaparadas.get(i);
					p.setmDistancia((int) distanceInMeters);
					cercanas.add(p);
				}
			}

			if (cercanas.size() > 0) {
				listMenuDerecho.setAdapter(new AdapterListaParadas(this, R.layout.item_lista_paradas, cercanas));
			} else {
				cartelSinResultados.setVisibility(View.VISIBLE);
			}

			// Closes the waiting dialog now that a result or the empty notice is shown.
			runOnUiThread(new Runnable() {
				public void run() {
					if (alertDialog != null) {
						alertDialog.cancel();
					}
				}
			});

		}
	}

	/**
	 * Returns {latitude, longitude} from the first enabled provider, taken from the end of the
	 * list, that has a cached location. The result is {0, 0} when no provider has one.
	 */
	private double[] ultimaPosicion() {
		LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = lm.getProviders(true);

		/*
		 * Loop over the array backwards, and if you get a location,
		 * then break out the loop
		 */
		Location l = null;

		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}

		double[] gps = new double[] { 0, 0 };
		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
		}

		return gps;
	}

	/**
	 * Registers the live location listener. GPS is tried first, and the network provider is used
	 * if that request throws. Updates are asked for every 30000 ms with a minimum distance of 0,
	 * so a fix arrives even when the device is not moving.
	 */
	private void comenzarLocalizacion() {
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// obtenemos la última localización conocida
		locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		locListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {

				// Recomputes the nearby stops from scratch for each fix, using the same distance
				// rule as cogerUltimaPosicion.
				ArrayList<Parada> cercanas = new ArrayList<Parada>();

				for (int i = 0; i < listaparadas.size(); i++) {
					Location loc1 = new Location("");
					loc1.setLatitude(listaparadas.get(i).getLatitud());
					loc1.setLongitude(listaparadas.get(i).getlongitud());
					float distanceInMeters = location.distanceTo(loc1);
					if (distanceInMeters <= Config.DISTANCIA_PARADAS_CERCANAS) {
						Parada p = listaparadas.get(i);
						p.setmDistancia((int) distanceInMeters);
						cercanas.add(p);
					}
				}

				// The list always shows this fix's stops, and the notice only when there are none.
				listMenuDerecho.setAdapter(new AdapterListaParadas(ActividadListado.this, R.layout.item_lista_paradas, cercanas));
				if (cercanas.size() > 0) {
					cartelSinResultados.setVisibility(View.GONE);
				} else {
					cartelSinResultados.setVisibility(View.VISIBLE);
				}

				runOnUiThread(new Runnable() {
					public void run() {
						alertDialog.cancel();
					}
				});

			}

			@Override
			public void onProviderDisabled(String provider) {
				// When a provider is turned off, the same listener is also registered with the
				// network provider, using the same 30 s interval.
				locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000L, 0, locListener);
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};

		try {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 0, locListener);
		} catch (Exception e) {
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000L, 0, locListener);
		}

	}

	/**
	 * Builds a dialog with no buttons that shows a message while the search runs. It is cancelled
	 * only from the location code.
	 */
	private void MostrarDialogo() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.aviso));
		alertDialog.setMessage(getString(R.string.buscandoparadascercanas));
		alertDialog.show();
	}

	/**
	 * Lists the stops of the line given by the "idlinea" extra, in their "orden" order. It also
	 * shows the button that opens that line on the map.
	 */
	private void obtenerListaParadasLinea() {
		TextView t = (TextView) findViewById(R.id.verlineaenelmapa);
		t.setVisibility(View.VISIBLE);

		ArrayList<Parada> listaparadas;
		idLinea = getIntent().getLongExtra("idlinea", -1);

		String[] projectionPuntos = { "id_parada", "paradas.codigo", "nombre_corto", "nombre_largo", "paradas.latitud",
				"paradas.longitud", "paradas.fecha_alta", "paradas.fecha_baja" };
		Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUriLineaId(idLinea + ""), projectionPuntos, null, null, "orden");

		listaparadas = new ArrayList<Parada>();
		if (cPuntos.moveToFirst()) {
			do {
				if (Util.myFechaFormato(this).compareTo(
						new DateTime(Integer.parseInt(cPuntos.getString(6).split("-")[0]), Integer.parseInt(cPuntos.getString(6).split("-")[1]),
								Integer.parseInt(cPuntos.getString(6).split("-")[2]))) >= 0
						&& (Util.myFechaFormato(this).compareTo(
								new DateTime(Integer.parseInt(cPuntos.getString(7).split("-")[0]), Integer.parseInt(cPuntos.getString(7).split(
										"-")[1]), Integer.parseInt(cPuntos.getString(7).split("-")[2]))) == -1
								|| new DateTime(1900, 1, 1).compareTo(new DateTime(Integer.parseInt(cPuntos.getString(7).split("-")[0]),
										Integer.parseInt(cPuntos.getString(7).split("-")[1]), Integer.parseInt(cPuntos.getString(7).split("-")[2]))) == 0)) {
					Parada p = new Parada(cPuntos.getLong(0));
					p.setCodigo(cPuntos.getString(1));
					p.setNombreCorto(cPuntos.getString(2));
					p.setNombreLargo(cPuntos.getString(3));
					p.setLatitud(cPuntos.getDouble(4));
					p.setlongitud(cPuntos.getDouble(5));

					p.setListaLineas(extraerLineas(p));

					listaparadas.add(p);
				}
			} while (cPuntos.moveToNext());
		}
		cPuntos.close();

		// Borro las paradas repetidas consecutivas
		long anterior = 0;
		for (int i = 0; i < listaparadas.size(); i++) {
			if (anterior == listaparadas.get(i).getIdParada()) {
				listaparadas.remove(i);
				i--;
			} else
				anterior = listaparadas.get(i).getIdParada();
		}

		if (listaparadas.size() > 0) {
			listMenuDerecho.setAdapter(new AdapterListaParadas(this, R.layout.item_lista_paradas, listaparadas));
		} else {
			cartelSinResultados.setVisibility(View.VISIBLE);
		}

		// Uses a touch listener rather than a click listener, so the button gets a pressed look:
		// it shrinks to 90% and fades to half opacity. The map opens only on a release inside the
		// pressed bounds.
		verlineaenmapa.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ScaleAnimation animacionBotones = new ScaleAnimation(1, 0.9f, 1, 0.9f, verlineaenmapa.getWidth() / 2, v.getHeight() / 2);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);

					AnimationSet s = new AnimationSet(false);
					s.addAnimation(alphaAnimation);
					s.addAnimation(animacionBotones);
					// fillAfter keeps the pressed look until an UP or MOVE event starts the
					// reverse animation.
					s.setFillAfter(true);
					s.setDuration(100);

					verlineaenmapa.startAnimation(s);

					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The touch point is relative to the view, so the view's left and top are
					// added to compare it with rect, which is in the parent's coordinates.
					if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1, 0.9f, 1, verlineaenmapa.getWidth() / 2,
								verlineaenmapa.getHeight() / 2);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);

						AnimationSet s = new AnimationSet(false);
						s.addAnimation(alphaAnimation);
						s.addAnimation(animacionBotones);
						s.setFillAfter(true);
						s.setDuration(100);

						s.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The map starts only after the release animation ends, passing on
								// the same line id.
								Intent i = new Intent(ActividadListado.this, MapaLinea.class);
								i.putExtra("idlinea", idLinea);
								startActivity(i);
							}
						});

						verlineaenmapa.startAnimation(s);

						return true;
					}
					// A release outside the bounds puts the button back as it was.
					verlineaenmapa.clearAnimation();

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// While the finger stays inside the bounds, each move event restarts the
					// release animation. The event is consumed whether it is inside or not.
					if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1, 0.9f, 1, verlineaenmapa.getWidth() / 2,
								verlineaenmapa.getHeight() / 2);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);

						AnimationSet s = new AnimationSet(false);
						s.addAnimation(alphaAnimation);
						s.addAnimation(animacionBotones);
						s.setFillAfter(true);
						s.setDuration(100);

						verlineaenmapa.startAnimation(s);

						return true;
					}
					return true;
				}

				// Other actions, such as cancel, are not consumed.
				return false;
			}
		});

	}

	/**
	 * Lists the valid stops whose long name contains the search text, ignoring case. The "filtro"
	 * extra must be present, since toLowerCase is called on it directly.
	 */
	private void buscarResultadoBusquedaParada() {
		filtro = getIntent().getStringExtra("filtro").toLowerCase();

		String[] projectionPuntos = { "id_parada", "paradas.codigo", "nombre_corto", "nombre_largo", "paradas.latitud",
				"paradas.longitud", "paradas.fecha_alta", "paradas.fecha_baja" };
		Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUri(), projectionPuntos, null, null, "nombre_largo");

		// Esta lista esta compuesta por las paradas, se repiten...
		ArrayList<Parada> listaparadas = new ArrayList<Parada>();
		if (cPuntos.moveToFirst()) {
			do {
				if (Util.myFechaFormato(this).compareTo(
						new DateTime(Integer.parseInt(cPuntos.getString(6).split("-")[0]), Integer.parseInt(cPuntos.getString(6).split("-")[1]),
								Integer.parseInt(cPuntos.getString(6).split("-")[2]))) >= 0
						&& (Util.myFechaFormato(this).compareTo(
								new DateTime(Integer.parseInt(cPuntos.getString(7).split("-")[0]), Integer.parseInt(cPuntos.getString(7).split(
										"-")[1]), Integer.parseInt(cPuntos.getString(7).split("-")[2]))) == -1
								|| new DateTime(1900, 1, 1).compareTo(new DateTime(Integer.parseInt(cPuntos.getString(7).split("-")[0]),
										Integer.parseInt(cPuntos.getString(7).split("-")[1]), Integer.parseInt(cPuntos.getString(7).split("-")[2]))) == 0)) {
					Parada p = new Parada(cPuntos.getLong(0));
					p.setCodigo(cPuntos.getString(1));
					p.setNombreCorto(cPuntos.getString(2));
					p.setNombreLargo(cPuntos.getString(3));
					p.setLatitud(cPuntos.getDouble(4));
					p.setlongitud(cPuntos.getDouble(5));

					// Lines are looked up only for stops that match, which saves a query for every
					// stop that is rejected.
					if ((p.getNombreLargo()).toLowerCase().contains(filtro)) {
						p.setListaLineas(extraerLineas(p));
						listaparadas.add(p);
					}

				}
			} while (cPuntos.moveToNext());
		}
		cPuntos.close();

		// Rows are sorted by nombre_largo, so repeats of the same stop are usually next to each
		// other, and this pass drops them.
		long anterior = 0;
		for (int i = 0; i < listaparadas.size(); i++) {
			if (anterior == listaparadas.get(i).getIdParada()) {
				listaparadas.remove(i);
				i--;
			} else
				anterior = listaparadas.get(i).getIdParada();
		}

		if (listaparadas.size() > 0) {
			listMenuDerecho.setAdapter(new AdapterListaParadas(this, R.layout.item_lista_paradas, listaparadas));
		} else {
			cartelSinResultados.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns the currently valid lines that serve a stop, in linea_id order, using the same date
	 * rule as the stop lists. Duplicates are skipped through contains, which relies on Linea's
	 * equals.
	 */
	private ArrayList<Linea> extraerLineas(Parada parada) {

		Cursor cLineas;
		String[] projectionLineas = { "lineas.linea_id", "lineas.codigo", "lineas.nombre", "lineas.color_fondo", "lineas.color_texto",
				"lineas.fecha_alta", "lineas.fecha_baja" };

		cLineas = getContentResolver().query(Contract.Lineas.buildLineaUriIdParada(parada.getIdParada() + ""), projectionLineas, null, null,
				"linea_id");

		ArrayList<Linea> lineastotales = new ArrayList<Linea>();
		if (cLineas.moveToFirst()) {
			do {
				if (Util.myFechaFormato(this).compareTo(
						new DateTime(Integer.parseInt(cLineas.getString(5).split("-")[0]), Integer.parseInt(cLineas.getString(5).split("-")[1]),
								Integer.parseInt(cLineas.getString(5).split("-")[2]))) >= 0
						&& (Util.myFechaFormato(this).compareTo(
								new DateTime(Integer.parseInt(cLineas.getString(6).split("-")[0]), Integer.parseInt(cLineas.getString(6).split(
										"-")[1]), Integer.parseInt(cLineas.getString(6).split("-")[2]))) == -1
								|| new DateTime(1900, 1, 1).compareTo(new DateTime(Integer.parseInt(cLineas.getString(6).split("-")[0]),
										Integer.parseInt(cLineas.getString(6).split("-")[1]), Integer.parseInt(cLineas.getString(6).split("-")[2]))) == 0)) {
					Linea l = new Linea(cLineas.getLong(0));
					l.setCodigo(cLineas.getString(1));
					l.setNombre(cLineas.getString(2));
					l.setColorFondo(cLineas.getString(3));
					l.setColorTexto(cLineas.getString(4));
					l.setFechaAlta(cLineas.getString(5));
					l.setmFechaBaja(cLineas.getString(6));

					if (!lineastotales.contains(l)) {
						lineastotales.add(l);
					}
				}
			} while (cLineas.moveToNext());
		}
		cLineas.close();
		return lineastotales;
	}

	/**
	 * Lists every currently valid line. The list is then sorted by its code read as a number.
	 */
	private void obtenerListaLineas() {

		String[] projectionLineas = { "linea_id", "codigo", "nombre", "color_fondo", "color_texto",
				"fecha_alta", "fecha_baja" };
		Cursor cLineas = getContentResolver().query(Contract.Lineas.buildLineaUri(), projectionLineas, null, null, "linea_id");

		ArrayList<Linea> listalineas = new ArrayList<Linea>();
		if (cLineas.moveToFirst()) {
			do {
				if (Util.myFechaFormato(this).compareTo(
						new DateTime(Integer.parseInt(cLineas.getString(5).split("-")[0]), Integer.parseInt(cLineas.getString(5).split("-")[1]),
								Integer.parseInt(cLineas.getString(5).split("-")[2]))) >= 0
						&& (Util.myFechaFormato(this).compareTo(
								new DateTime(Integer.parseInt(cLineas.getString(6).split("-")[0]), Integer.parseInt(cLineas.getString(6).split(
										"-")[1]), Integer.parseInt(cLineas.getString(6).split("-")[2]))) == -1
								|| new DateTime(Integer.parseInt(cLineas.getString(6).split("-")[0]), Integer.parseInt(cLineas.getString(6).split(
										"-")[1]), Integer.parseInt(cLineas.getString(6).split("-")[2])).compareTo(new DateTime(1900, 1, 1)) == 0)) {
					Linea linea = new Linea(cLineas.getLong(0));
					linea.setCodigo(cLineas.getString(1));
					linea.setNombre(cLineas.getString(2));
					linea.setColorFondo(cLineas.getString(3));
					linea.setColorTexto(cLineas.getString(4));
					linea.setFechaAlta(cLineas.getString(5));
					linea.setmFechaBaja(cLineas.getString(6));

					listalineas.add(linea);
				}
			} while (cLineas.moveToNext());
		}

		cLineas.close();

		Collections.sort(listalineas, new Comparator<Linea>() {
			@Override
			public int compare(Linea lhs, Linea rhs) {
				// Codes are compared as integers, so "2" comes before "10", which a string
				// comparison would reverse. A code that is not numeric makes parseInt throw.
				return (Integer.parseInt(lhs.getCodigo()) > Integer.parseInt(rhs.getCodigo())) ? 1 : ((Integer.parseInt(lhs.getCodigo()) < Integer
						.parseInt(rhs.getCodigo())) ? -1 : 0);
			}
		});

		if (listalineas.size() > 0) {
			listMenuDerecho.setAdapter(new AdapterListaLineas(this, R.layout.item_lista_lineas, listalineas));
		} else {
			cartelSinResultados.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Notices load no data; this case always shows the no-results notice.
	 */
	private void obtenerAvisos() {
		cartelSinResultados.setVisibility(View.VISIBLE);
	}

	/**
	 * Lists the valid routes of the line given by "idlinea", in id order. Only the id and the
	 * description are kept.
	 */
	private void obtenerTrayectos() {
		TextView t = (TextView) findViewById(R.id.verlineaenelmapa);
		t.setVisibility(View.GONE);

		idLinea = getIntent().getLongExtra("idlinea", -1);
		String[] projectionTrayectos = { "id_trayecto", "descripcion", "fecha_alta", "fecha_baja" };

		Cursor cTrayectos = getContentResolver().query(Contract.Trayectos.buildTrayectoUriIdLinea(idLinea + ""), projectionTrayectos, null, null,
				"id_trayecto");

		ArrayList<Trayecto> listaTrayectos = new ArrayList<Trayecto>();
		if (cTrayectos.moveToFirst()) {
			do {
				if (Util.myFechaFormato(this).compareTo(
						new DateTime(Integer.parseInt(cTrayectos.getString(2).split("-")[0]), Integer.parseInt(cTrayectos.getString(2).split("-")[1]),
								Integer.parseInt(cTrayectos.getString(2).split("-")[2]))) >= 0
						&& (Util.myFechaFormato(this).compareTo(
								new DateTime(Integer.parseInt(cTrayectos.getString(3).split("-")[0]), Integer.parseInt(cTrayectos.getString(3).split(
										"-")[1]), Integer.parseInt(cTrayectos.getString(3).split("-")[2]))) == -1
								|| new DateTime(1900, 1, 1).compareTo(new DateTime(Integer.parseInt(cTrayectos.getString(3).split("-")[0]),
										Integer.parseInt(cTrayectos.getString(3).split("-")[1]), Integer.parseInt(cTrayectos.getString(3).split("-")[2]))) == 0)) {
					Trayecto trayecto = new Trayecto(cTrayectos.getLong(0));
					trayecto.setDescripcion(cTrayectos.getString(1));

					listaTrayectos.add(trayecto);
				}
			} while (cTrayectos.moveToNext());
		}
		cTrayectos.close();

		if (listaTrayectos.size() > 0) {
			// Routes reuse the stop item layout, with their own adapter.
			listMenuDerecho.setAdapter(new AdapterListaTrayectos(this, R.layout.item_lista_paradas, listaTrayectos));
		} else {
			cartelSinResultados.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Lists the valid stops of one route, in "orden" order, and removes adjacent repeats as in the
	 * line case.
	 */
	private void obtenerParadasTrayecto() {
		TextView t = (TextView) findViewById(R.id.verlineaenelmapa);
		t.setVisibility(View.GONE);

		ArrayList<Parada> listaparadas;
		// Although the field is named for a line, here it holds the route id, with -1 when the
		// extra is missing.
		idLinea = getIntent().getLongExtra("idtrayecto", -1);

		String[] projectionPuntos = { "id_parada", "paradas.codigo", "nombre_corto", "nombre_largo", "paradas.latitud",
				"paradas.longitud", "paradas.fecha_alta", "paradas.fecha_baja" };
		Cursor cPuntos = getContentResolver().query(Contract.Paradas.buildParadaUriTrayectoId(idLinea + ""), projectionPuntos, null, null, "orden");

		listaparadas = new ArrayList<Parada>();
		if (cPuntos.moveToFirst()) {
			do {
				if (Util.myFechaFormato(this).compareTo(
						new DateTime(Integer.parseInt(cPuntos.getString(6).split("-")[0]), Integer.parseInt(cPuntos.getString(6).split("-")[1]),
								Integer.parseInt(cPuntos.getString(6).split("-")[2]))) >= 0
						&& (Util.myFechaFormato(this).compareTo(
								new DateTime(Integer.parseInt(cPuntos.getString(7).split("-")[0]), Integer.parseInt(cPuntos.getString(7).split(
										"-")[1]), Integer.parseInt(cPuntos.getString(7).split("-")[2]))) == -1
								|| new DateTime(1900, 1, 1).compareTo(new DateTime(Integer.parseInt(cPuntos.getString(7).split("-")[0]),
										Integer.parseInt(cPuntos.getString(7).split("-")[1]), Integer.parseInt(cPuntos.getString(7).split("-")[2]))) == 0)) {

					Parada p = new Parada(cPuntos.getLong(0));
					p.setCodigo(cPuntos.getString(1));
					p.setNombreCorto(cPuntos.getString(2));
					p.setNombreLargo(cPuntos.getString(3));
					p.setLatitud(cPuntos.getDouble(4));
					p.setlongitud(cPuntos.getDouble(5));

					p.setListaLineas(extraerLineas(p));

					listaparadas.add(p);
				}
			} while (cPuntos.moveToNext());
		}
		cPuntos.close();

		// Borro las paradas repetidas consecutivas
		long anterior = 0;
		for (int i = 0; i < listaparadas.size(); i++) {
			if (anterior == listaparadas.get(i).getIdParada()) {
				listaparadas.remove(i);
				i--;
			} else
				anterior = listaparadas.get(i).getIdParada();
		}

		if (listaparadas.size() > 0) {
			listMenuDerecho.setAdapter(new AdapterListaParadas(this, R.layout.item_lista_paradas, listaparadas));
		} else {
			cartelSinResultados.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		// The nearby list stops following the location with the screen gone.
		if (locManager != null) {
			locManager.removeUpdates(locListener);
		}
		super.onDestroy();
	}
}
