/*
 * Lets the user enter an origin and a destination, geocodes both with Geocoder and asks
 * SyncService (type RUTAS) for a route. When the service's end listener fires with
 * listaInstrucciones filled, a ViewPager shows one page per kept instruction and the map draws
 * that page's polyline. Every edit of either field starts a thread that asks SyncService (type
 * SUGERENCIAS) for address suggestions; tapping one fills the field last typed into. Map location
 * fixes place the user's marker and reverse-geocode it into the origin field. Results arrive
 * through public static lists that this class reads but never fills, and setSyncEndListener is
 * called anew for each request.
 */
package com.fennebex.puertollano.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.R;
import com.fennebex.puertollano.services.SyncEndListener;
import com.fennebex.puertollano.services.SyncService;
import com.fennebex.puertollano.ui.adapters.AdapterListaDirecciones;
import com.fennebex.puertollano.ui.adapters.ViewPagerAdapter;
import com.fennebex.puertollano.ui.objetos.Instruccion;
import com.fennebex.puertollano.ui.objetos.Polyline;
import com.fennebex.puertollano.util.Lang;
import com.fennebex.puertollano.util.Typefaces;
import com.fennebex.puertollano.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComoLlegar extends FragmentActivity {

	public static double LATITUD_IZQUIERDA_INFERIOR_LIMITE = 40.223037;
	public static double LONGITUD_IZQUIERDA_INFERIOR_LIMITE = -7.197457;
	public static double LATITUD_DERECHA_SUPERIOR_LIMITE = 43.119134;
	public static double LONGITUD_DERECHA_SUPERIOR_LIMITE = -1.660348;
	
	
	public static String idLinea;
	public static String codigoparadaorigen;
	public static String codigoparadestino;
	/**
	 * Suggestion strings shown by the address list; read in the suggestions end listener, and the
	 * list is only replaced when this is non-null.
	 */
	public static ArrayList<String> listaDirecciones;
	/**
	 * Geocoding runs only when both fields have text, so otherwise these keep the values of the
	 * previous search; calcularRuta sends them to the service.
	 */
	public static LatLng origenCoords;
	public static LatLng destinoCoords;
	/**
	 * Full route returned for the last search; null means no route, which the RUTAS end listener
	 * reports as an error dialog. onDestroy resets it to null.
	 */
	public static ArrayList<Instruccion> listaInstrucciones;
	/**
	 * Filtered subset of listaInstrucciones that the pager shows; rebuilt for every route, and the
	 * arrow buttons and pintarPolilineas index into it. Starts empty, so a location fix before any
	 * route draws no polyline.
	 */
	public static ArrayList<Instruccion> listaInstruccionesFinales = new ArrayList<Instruccion>();

	private LocationManager locManager;
	private LocationListener locListener;

	ArrayList<LatLng> locations = new ArrayList<LatLng>();
	/**
	 * Location that last moved the own-position marker; null until the first fix, then used to
	 * ignore moves shorter than Config.DISTANCIA_CENTRAR_MAPAS.
	 */
	Location locAnterior;

	/**
	 * Variable para los marcadores, guarda el tipo de icono.
	 */
	private HashMap<Marker, Long> hashmap = new HashMap<Marker, Long>();

	// Elementos
	GoogleMap m;

	EditText origen;
	EditText destino;
	SupportMapFragment mapa;
	Button obtenerruta;
	/**
	 * The one dialog on screen; MostrarDialogo closes it before replacing it, and route handlers
	 * close it when done.
	 */
	AlertDialog alertDialog;

	ImageView avPager;
	ImageView rePager;

	ViewPagerAdapter pagerAdapter;
	/**
	 * Recreated for every route and inserted into contentcomollegar; primeraVezViewPager tells
	 * whether an older one must be removed first.
	 */
	ViewPager pager = null;

	/**
	 * Button bounds in parent coordinates, taken on ACTION_DOWN so UP and MOVE can check whether
	 * the finger is still over the button.
	 */
	Rect rect;

	ListView listadirecciones;
	AdapterListaDirecciones adapter;

	LinearLayout contentcomollegar;

	RelativeLayout contenedorLista;
	LinearLayout contenedorbusquedas;

	/**
	 * 1 means origin, 2 means destination, -1 means neither has had text inserted yet; a tapped
	 * suggestion fills the origin only for 1 and the destination otherwise, including -1.
	 */
	int barraSeleccionada = -1;

	/**
	 * Current pager page, kept in step by the arrow buttons and onPageScrolled, and used to dim an
	 * arrow at either end.
	 */
	int posicionPager = 0;

	ImageView cambiarOrigenDestino;

	/**
	 * User position drawn with the ubicador icon; pintarPolilineas re-adds it after clearing the
	 * map.
	 */
	Location loc1;
	
	/**
	 * True while the route panel is shown; esconderElementos and sacarElementos only act when it
	 * has the other value, so repeated calls do not replay their animations.
	 */
	boolean pagerAbierto = false;

	/**
	 * Page whose polyline is redrawn when the user's location changes.
	 */
	int positionPolilines = 0;
	
	boolean sacarLista = true;
	
	/**
	 * After the first route the previous pager is removed before a new one is added, so
	 * contentcomollegar never holds two.
	 */
	boolean primeraVezViewPager = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView; the action bar is then hidden
		// at once.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setContentView(R.layout.actividad_como_llegar);
		findViewsYMapa();

		// Posting defers the camera move and the location listener until after onCreate returns,
		// so the map starts at Config's centre, zoom 10, before any fix recentres it.
		mapa.getView().post(new Runnable() {
			@Override
			public void run() {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
						new LatLng(Config.LATITUD_CENTRADO,Config.LONGITUD_CENTRADO),
						10);
				m.moveCamera(cameraUpdate);
				comenzarLocalizacion();
			}
		});

		crearListeners();
		
		añadirListenerAdapter();

		

	}

	/**
	 * Walks the enabled providers from last to first and keeps the first non-null last-known
	 * location; returns {0, 0} when none has one.
	 */
	private double[] ultimaPosicion() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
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

	private void cogerUltimaPosicion() {
		double[] posicion = ultimaPosicion();
		Marker mark;
		// A positive latitude is the test for a fix, because ultimaPosicion leaves latitude at 0
		// when no provider had a location.
		if (posicion[0] > 0) {
			loc1 = new Location("");
			loc1.setLatitude(posicion[0]);
			loc1.setLongitude(posicion[1]);
			locations = new ArrayList<LatLng>();
			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromResource(R.drawable.ubicador);
			mark = m.addMarker(new MarkerOptions().position(
					new LatLng(loc1.getLatitude(), loc1.getLongitude()))
					.icon(icon));
			// 2L tags markers that show the user's own position.
			hashmap.put(mark, 2L);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					new LatLng(loc1.getLatitude(), loc1.getLongitude()), 15);
			m.animateCamera(cameraUpdate);
			// Clearing sacarLista before the programmatic setText makes the origin watcher skip
			// showing and asking for the suggestion list once, for this change only.
			sacarLista = false;
			String dir = DireccionFromLocation(loc1);
			origen.setText(dir);
			// Focus moves to the destination so the next typing goes there.
			destino.requestFocus();
		}

	}

	private void crearListeners() {
		// Swapping the texts fires both text watchers, each of which may request suggestions;
		// sacarElementos then closes any open route panel.
		cambiarOrigenDestino.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String or = origen.getText().toString();
				String des = destino.getText().toString();
				origen.setText(des);
				destino.setText(or);
				sacarElementos();
			}
		});

		// Pressed feedback by hand: DOWN shrinks the button to 90% and half opacity, UP inside the
		// bounds restores it and starts the route search when that animation ends, and MOVE inside
		// the bounds restores the look. Each handled case consumes the event.
		obtenerruta.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pivot at the button centre, e.g. width 200 and height 60 give a pivot at
					// (100, 30).
					ScaleAnimation animacionBotones = new ScaleAnimation(1, 0.9f, 1, 0.9f, obtenerruta.getWidth()/2,  v.getHeight()/2);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
					AnimationSet s = new AnimationSet(false);
					s.addAnimation(alphaAnimation);
					s.addAnimation(animacionBotones);
					s.setFillAfter(true);
					s.setDuration(100);
					obtenerruta.startAnimation(s);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					
					return true;
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					// Event coordinates are relative to the view, so adding getLeft/getTop
					// compares them with the parent-space rect; a view at left 40 touched at x 10
					// checks x 50 against 40..right.
					if (rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
						
						ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1, 0.9f, 1, obtenerruta.getWidth()/2,  obtenerruta.getHeight()/2);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);
						AnimationSet s = new AnimationSet(false);
						s.addAnimation(alphaAnimation);
						s.addAnimation(animacionBotones);
						s.setFillAfter(true);
						s.setDuration(100);
						s.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// A new route starts on page 0, so the back arrow is dimmed in
								// advance.
								rePager.setAlpha(0.3f);
								MostrarDialogo(getString(R.string.obteniendoruta),
										false);
								if (origen.getText().length() > 0
										&& destino.getText().length() > 0) {
									origenCoords = ObtenerDireccion(origen
											.getText().toString());
									destinoCoords = ObtenerDireccion(destino
											.getText().toString());
								}

								if (origenCoords != null
										&& destinoCoords != null) {

									contenedorLista.setVisibility(View.GONE);
									calcularRuta();
								} else {
									MostrarDialogo(getString(R.string.direccionesnovalidas),
											true);
									// Returning here skips the dismiss below, so the
									// invalid-address dialog stays open.
									return;
								}
								// The progress dialog closes right after the service is started;
								// the end listener then shows the pager or a no-route dialog.
								if (alertDialog != null
										&& alertDialog.isShowing())
									alertDialog.dismiss();
							}
						});
						obtenerruta.startAnimation(s);
						return true;
					}
				}
				
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					
					if (rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
						ScaleAnimation animacionBotones = new ScaleAnimation(0.9f, 1, 0.9f, 1, obtenerruta.getWidth()/2,  obtenerruta.getHeight()/2);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);
						AnimationSet s = new AnimationSet(false);
						s.addAnimation(alphaAnimation);
						s.addAnimation(animacionBotones);
						s.setFillAfter(true);
						s.setDuration(100);
						obtenerruta.startAnimation(s);
						return true;
					}
					return true;
				}
				return false;
			}
		});

		// Steps one page back, clamped at 0; the back arrow is dimmed on the first page and the
		// forward arrow is always re-enabled.
		rePager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (posicionPager > 0)
					posicionPager--;
				avPager.setAlpha((float) 1);
				if (posicionPager == 0)
					rePager.setAlpha(0.3f);
				else
					rePager.setAlpha((float) 1);

				pager.setCurrentItem(posicionPager);
			}
		});

		avPager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clamped at the last page: with 3 pages, position 2 stays 2 and the forward arrow
				// is dimmed.
				if (posicionPager < listaInstruccionesFinales.size() - 1)
					posicionPager++;

				rePager.setAlpha((float) 1);
				if (posicionPager == listaInstruccionesFinales.size() - 1)
					avPager.setAlpha(0.3f);
				else
					avPager.setAlpha((float) 1);

				pager.setCurrentItem(posicionPager);
			}
		});
	}

	/**
	 * Must run before crearListeners and añadirListenerAdapter, which use the views found here.
	 */
	private void findViewsYMapa() {
		cambiarOrigenDestino = (ImageView) findViewById(R.id.cambiar_origen_destino);
		
		avPager = (ImageView) findViewById(R.id.av_pager);
		rePager = (ImageView) findViewById(R.id.re_pager);
		
		contenedorLista = (RelativeLayout) findViewById(R.id.contenedor_lista);
		listadirecciones = (ListView) findViewById(R.id.listalocalizaciones);
		contenedorLista.setVisibility(View.GONE);

		// Inicializaciones de los elementos

		contentcomollegar = (LinearLayout) findViewById(R.id.contentcomollegar);
		contenedorbusquedas = (LinearLayout) findViewById(R.id.contenedorbusquedas);
		mapa = ((SupportMapFragment) this.getSupportFragmentManager()
				.findFragmentById(R.id.map));
		m = mapa.getMap();
		m.getUiSettings().setZoomControlsEnabled(false); // Oculta los botones de zoom
		// Shows the device position layer, which also drives the OnMyLocationChangeListener set in
		// comenzarLocalizacion.
		m.setMyLocationEnabled(true);

		origen = (EditText) findViewById(R.id.busquedaorigen);
		destino = (EditText) findViewById(R.id.busquedadestino);

		TextView title = (TextView) this.findViewById(R.id.txt_titulo);
		title.setTypeface(Typefaces.getNormalTypeface());
		((ImageView) findViewById(R.id.back))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		origen.setTypeface(Typefaces.getNormalTypeface());
		destino.setTypeface(Typefaces.getNormalTypeface());

		// Needs origen and destino assigned above.
		textListener();

		obtenerruta = (Button) findViewById(R.id.botonobtenerruta);
		obtenerruta.setTypeface(Typefaces.getNormalTypeface());

	}

	/**
	 * Filling a field with setText fires its text watcher, so picking a suggestion also starts a
	 * new suggestion request for the picked text.
	 */
	private void añadirListenerAdapter() {
		listadirecciones.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String texto = ((AdapterListaDirecciones) parent.getAdapter())
						.getItems().get(position);

				if (barraSeleccionada == 1)
					origen.setText(texto);
				else
					destino.setText(texto);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is static, so clearing it keeps a later instance from starting with this route.
		listaInstrucciones = null;
	}

	private void textListener() {
		origen.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Identifier of the action. This will be either the identifier
				// you supplied,
				// or EditorInfo.IME_NULL if being called due to the enter key
				// being pressed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					rePager.setAlpha(0.3f);
					
					MostrarDialogo(getString(R.string.obteniendoruta), false);
					if (origen.getText().length() > 0 && destino.getText().length() > 0) {
						origenCoords = ObtenerDireccion(origen.getText()
								.toString());
						destinoCoords = ObtenerDireccion(destino.getText()
								.toString());
					}
					if (origenCoords == null || destinoCoords == null) {
						MostrarDialogo(getString(R.string.direccionesnovalidas),
								true);
						return true;
					} else {

						// Moving focus to the title takes it out of the origin field.
						TextView title = (TextView) findViewById(R.id.txt_titulo);
						title.requestFocus();
						contenedorLista.setVisibility(View.GONE);
						calcularRuta();

					}
					if (alertDialog != null && alertDialog.isShowing())
						alertDialog.dismiss();
					return true;
				}
				return false;
			}
		});

		origen.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// sacarLista is false only right after the code itself filled the origin; that one
				// change keeps the route shown and asks for no suggestions, and later typing
				// closes the route and shows the list.
				if (sacarLista) {
					sacarElementos();
					contenedorLista.setVisibility(View.VISIBLE);
				}
				
				// Only insertions (count > 0) mark the origin as the active field; deletions leave
				// barraSeleccionada unchanged.
				if (count > 0) {
					barraSeleccionada = 1;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String t = s.toString();
				// The suggestions would take the service listener from a pending route.
				if (!sacarLista) {
					sacarLista = true;
					return;
				}
				// Each edit starts its own thread; direccionOnTheGo only queues a service request
				// and posts the list update back to the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						direccionOnTheGo(t);
					}
				}).start();
			}
		});

		destino.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Identifier of the action. This will be either the identifier
				// you supplied,
				// or EditorInfo.IME_NULL if being called due to the enter key
				// being pressed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					rePager.setAlpha(0.3f);
					MostrarDialogo(getString(R.string.obteniendoruta), false);
					if (origen.getText().length() > 0 && destino.getText().length() > 0) {
						origenCoords = ObtenerDireccion(origen.getText()
								.toString());
						destinoCoords = ObtenerDireccion(destino.getText()
								.toString());
					}
					if (origenCoords == null || destinoCoords == null) {
						MostrarDialogo(getString(R.string.direccionesnovalidas),
								true);
						return true;
					} else {
						// Any window token of this activity hides the keyboard, so the origin's
						// token also works while the destination has focus.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(origen.getWindowToken(), 0); // Oculta
																					// el
																					// teclado
						contenedorLista.setVisibility(View.GONE);
						// runOnUiThread runs the action at once when already on the UI thread, so
						// this dialog replaces the one above and is closed again by the dismiss
						// below.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MostrarDialogo(
										getString(R.string.obteniendoruta),
										false);

							}
						});
						calcularRuta();

					}
					if (alertDialog != null && alertDialog.isShowing())
						alertDialog.dismiss();
					return true;
				}
				return false;
			}
		});

		destino.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Unlike the origin watcher there is no sacarLista check, so every change,
				// including setText from code, closes the route panel and shows the list.
				sacarElementos();
				contenedorLista.setVisibility(View.VISIBLE);
				if (count > 0) {
					barraSeleccionada = 2;
					contenedorLista.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String t = s.toString();
				new Thread(new Runnable() {

					@Override
					public void run() {
						direccionOnTheGo(t);
					}
				}).start();
			}
		});

	}

	private void calcularRuta() {

		// The service gets "1" for Spanish and "2" for English; any other code, e.g. "fr", is sent
		// unchanged.
		String idioma = Lang.getLanguage(ComoLlegar.this).toString();
		if (idioma.equals("es")) {
			idioma = "1";
		} else if (idioma.equals("en")) {
			idioma = "2";
		}

		Intent i = new Intent(ComoLlegar.this, SyncService.class);
		i.putExtra(SyncService.TAG_TIPO, SyncService.RUTAS);
		i.putExtra(SyncService.TAG_LATITUD_ORIGEN, origenCoords.latitude);
		i.putExtra(SyncService.TAG_LONGITUD_ORIGEN, origenCoords.longitude);
		i.putExtra(SyncService.TAG_LATITUD_DESTINO, destinoCoords.latitude);
		i.putExtra(SyncService.TAG_LONGITUD_DESTINO, destinoCoords.longitude);
		i.putExtra(SyncService.TAG_IDIOMA, idioma);
		startService(i);
		// startService only queues the request, so this listener is registered before the
		// service's start callback runs on the main thread.
		SyncService.setSyncEndListener(new SyncEndListener() {
			@Override
			public void onSyncEnd(boolean hayCambios) {
				// runOnUiThread keeps the view changes on the UI thread whichever thread calls
				// onSyncEnd.
				if (listaInstrucciones != null)
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							esconderElementos();
							alertDialog.dismiss();
							crearViewPagerInstrucciones();

						}
					});
				else
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							alertDialog.dismiss();
							MostrarDialogo(
									getString(R.string.nohayunarutadisponible),
									true);
						}
					});
			}
		});
	}

	private void crearViewPagerInstrucciones() {
		listaInstruccionesFinales = new ArrayList<Instruccion>();

		if (!primeraVezViewPager)
			contentcomollegar.removeView(pager);
		else 
			primeraVezViewPager = false;
		
		pager = new ViewPager(this);
		pager.setId(10);
		// Zero width with weight 1 gives the pager the leftover space of the LinearLayout; its
		// height comes from a dimension resource.
		LayoutParams params = new LayoutParams(0, (int) getResources().getDimension(R.dimen.alto_view_pager), 1);
		pager.setLayoutParams(params);
		
		// Index 1 places the pager as the second child of contentcomollegar.
		contentcomollegar.addView(pager, 1);

		int cont = 0;
		// Cargamos en la lista final de instrucciones las que queremos mostrar
		// en el viewPager
		for (Instruccion i : listaInstrucciones) {
			// Drops instructions whose general flag is 1 and whose travel mode contains "WALKING";
			// general 1 with "TRANSIT" or general 0 with walking are kept.
			if (!(i.getGeneral() == 1 && i.getModo_viaje().contains("WALKING"))) {
				listaInstruccionesFinales.add(i);
			}
			cont++;
		}

		pagerAdapter = new ViewPagerAdapter(this,
				listaInstruccionesFinales.size(), listaInstruccionesFinales);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		posicionPager = 0;
		rePager.setAlpha(0.3f);
		// Pintamos la primera polilínea
		
		
		pintarPolilineas(0);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Updates the position during drags too, so the arrows dim as soon as an end page
				// comes into view.
				posicionPager = position;
				if (posicionPager == 0)
					rePager.setAlpha(0.3f);
				else
					rePager.setAlpha((float) 1);

				if (posicionPager == (listaInstruccionesFinales.size() - 1)) {
					avPager.setAlpha(0.3f);
				} else {
					avPager.setAlpha((float) 1);
				}

			}

			@Override
			public void onPageSelected(int position) {
				
				// Pintamos las polilíneas que correspondan con esa posición
				m.clear();
				positionPolilines = position;
				pintarPolilineas(position);
			}
		});
	}

	/**
	 * Draws the instruction at index with an origin marker at the first kept instruction's start
	 * and a destination marker at this instruction's end, then fits the camera to its points. An
	 * index past the list draws nothing and leaves the camera.
	 */
	private void pintarPolilineas(int index) {
		ArrayList<LatLng> puntos = new ArrayList<LatLng>();
		
		
		if (index < listaInstruccionesFinales.size()) { 
			Instruccion inst = listaInstruccionesFinales.get(index);
			for (Polyline poli : inst.getPolyline()) {
				puntos.add(new LatLng(poli.getLatitud(), poli.getLongitud()));
			}
			PolylineOptions plo = new PolylineOptions();
			plo.addAll(puntos);
			plo.width(4);
			plo.color(Color.parseColor("#3F51B5"));
			// Borramos las polilíneas y marcadores para cargar la nueva
			// instrucción
	
			m.clear();
			
			BitmapDescriptor icon = BitmapDescriptorFactory
					.fromResource(R.drawable.ubicador);
			// Volvemos a añadir nuestra posición actual
			if (loc1 != null) {
				Marker markMio = m.addMarker(new MarkerOptions().position(
						new LatLng(loc1.getLatitude(), loc1.getLongitude()))
						.icon(icon));
	
				hashmap.put(markMio, 2L);
	
			}
			// Pintamos la polilínea y ponemos los marcadores
			m.addPolyline(plo);
			m.addMarker(new MarkerOptions() // Marcador inicial
					.position(
							new LatLng(listaInstruccionesFinales.get(0)
									.getUbicacion_inicial_latitud(),
									listaInstruccionesFinales.get(0)
											.getUbicacion_inicial_longitud()))
					.title("Origen"));
			m.addMarker(new MarkerOptions() // Marcador final
					.position(
							new LatLng(inst.getUbicacion_final_latitud(), inst
									.getUbicacion_final_longitud()))
					.title("Destino"));

		}
		// Centramos el mapa según las nuevas polilíneas
		Centrar(puntos);
	}
	
	/**
	 * Two chained 300 ms linear animations: the route button's bottom margin goes from 0 to minus
	 * alto_boton_ruta, then contentcomollegar's margin rises from margen_inicial_view_pager by
	 * alto_view_pager times progress.
	 */
	private void esconderElementos() {
		
		if (!pagerAbierto) {
			pagerAbierto = true;
			Animation a = new Animation() {
		
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					
					LayoutParams params = (LayoutParams) obtenerruta.getLayoutParams();
					params.bottomMargin = (int) (-getResources().getDimension(R.dimen.alto_boton_ruta) * interpolatedTime);
					obtenerruta.setLayoutParams(params);
					obtenerruta.requestLayout();
					obtenerruta.invalidate();
					
				} 
			};
		
			a.setDuration(300);
			a.setInterpolator(new LinearInterpolator());
			// Setting the listener right after startAnimation still works because the animation
			// only runs on later frames.
			obtenerruta.startAnimation(a);
			
			a.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Animation a = new Animation() {
						
						LayoutParams params = (LayoutParams) contentcomollegar.getLayoutParams();
				
						@Override
						protected void applyTransformation(float interpolatedTime,
								Transformation t) {
							
							LayoutParams params = (LayoutParams) contentcomollegar.getLayoutParams();
							// The margin is updated only while the sum is below zero: with -120
							// and 150, progress 0.5 gives -45, while at 0.8 the sum reaches 0 and
							// the last negative value stays.
							if (getResources().getDimension(R.dimen.margen_inicial_view_pager) + (getResources().getDimension(R.dimen.alto_view_pager) * interpolatedTime)  < 0)
								params.bottomMargin = (int) (getResources().getDimension(R.dimen.margen_inicial_view_pager) + (getResources().getDimension(R.dimen.alto_view_pager) * interpolatedTime));
							contentcomollegar.setLayoutParams(params);
							contentcomollegar.requestLayout();
							contentcomollegar.invalidate();
							
						} 
					};
				
					a.setDuration(300);
					a.setInterpolator(new LinearInterpolator());
					ImageView cambiarOrigenDestino = (ImageView) findViewById(R.id.cambiar_origen_destino);
					// The animation runs on the swap icon only for its timing; applyTransformation
					// changes contentcomollegar's margin.
					cambiarOrigenDestino.startAnimation(a);
					
				}
			});
		}
	}
	
	/**
	 * Reverses esconderElementos: clears the route from the map, moves the panel margin from 0 to
	 * margen_inicial_view_pager, then brings the button margin from minus alto_boton_ruta back to
	 * 0.
	 */
	private void sacarElementos() {
		if (pagerAbierto) {
			pagerAbierto = false;
			m.clear();
			Animation a = new Animation() {
		
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					
					LayoutParams params = (LayoutParams) contentcomollegar.getLayoutParams();
					params.bottomMargin = (int) (getResources().getDimension(R.dimen.margen_inicial_view_pager) * interpolatedTime);
					contentcomollegar.setLayoutParams(params);
					contentcomollegar.requestLayout();
					contentcomollegar.invalidate();
					
				} 
			};
		
			a.setDuration(300);
			a.setInterpolator(new LinearInterpolator());
			a.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Animation b = new Animation() {
						
						@Override
						protected void applyTransformation(float interpolatedTime,
								Transformation t) {
							LayoutParams params = (LayoutParams) obtenerruta.getLayoutParams();
							params.bottomMargin = (int) (-1 * getResources().getDimension(R.dimen.alto_boton_ruta) + (getResources().getDimension(R.dimen.alto_boton_ruta)) * interpolatedTime);
							obtenerruta.setLayoutParams(params);
							obtenerruta.requestLayout();
							obtenerruta.invalidate();
							
						}
					};
					b.setDuration(300);
					b.setInterpolator(new LinearInterpolator());
					obtenerruta.startAnimation(b);
				}
			});
			contentcomollegar.startAnimation(a);
		}
	}
	
	/**
	 * Fits the camera to all points, with 100 dp padding for one point and 50 dp for more; an
	 * empty list leaves the camera unchanged.
	 */
	private void Centrar(ArrayList<LatLng> locations) {
		if (locations.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng loc : locations) {
				builder.include(loc);
			}

			if (locations.size() == 1) {
				m.animateCamera(CameraUpdateFactory.newLatLngBounds(
						builder.build(), (int) Util.dpToPixel(100, this)));
				m.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else {
				m.animateCamera(CameraUpdateFactory.newLatLngBounds(
						builder.build(), (int) Util.dpToPixel(50, this)));
				m.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		}
	}
	

	/**
	 * With aceptar true the dialog gets an OK button; otherwise it has no button and acts as a
	 * progress notice that code must close.
	 */
	private void MostrarDialogo(String mensaje, Boolean aceptar) {
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();

		if (aceptar)
			alertDialog = new AlertDialog.Builder(this)
					.setPositiveButton(getString(R.string.aceptar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									alertDialog.dismiss();
								}
							}).create();
		else
			alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.aviso));
		alertDialog.setMessage(mensaje);
		alertDialog.show();
	}

	/**
	 * Returns the first Geocoder match for the text, or null when there is none or the lookup
	 * throws IOException; the lookup blocks the calling thread.
	 */
	private LatLng ObtenerDireccion(String text) {
		Geocoder geocoder = new Geocoder(this);
		LatLng loc = null;
		try {
			List<Address> addresses = geocoder.getFromLocationName(text, 1);

			if (addresses.size() > 0) {
				double latitude = addresses.get(0).getLatitude();
				double longitude = addresses.get(0).getLongitude();
				loc = new LatLng(latitude, longitude);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return loc;
	}

	private void direccionOnTheGo(String text) {
		Intent i = new Intent(ComoLlegar.this, SyncService.class);
		i.putExtra(SyncService.TAG_TIPO, SyncService.SUGERENCIAS);
		// The query goes through a static field on SyncService, not an intent extra.
		SyncService.direccionSugerencias = text;
		SyncService.setSyncEndListener(new SyncEndListener() {
			@Override
			public void onSyncEnd(boolean hayCambios) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						adapter = new AdapterListaDirecciones(
								ComoLlegar.this, R.layout.item_lista_paradas,
								listaDirecciones);

						// The adapter is always created, so this only checks the list; when
						// listaDirecciones is null the adapter already shown stays.
						if (adapter != null && listaDirecciones != null) {
							listadirecciones.setAdapter(adapter);
						}
					}
				});
			}
		});
		startService(i);
	}

	/**
	 * Returns the first address line of the first reverse-geocoding result, or an empty string
	 * when there is no result or an IOException.
	 */
	private String DireccionFromLocation(Location l) {
		Geocoder geoCoder = new Geocoder(this);
		String result = "";
		boolean ok = false;
		try {
			List<Address> list = geoCoder.getFromLocation(l.getLatitude(),
					l.getLongitude(), 1);
			ok = list != null;
			ok = ok && list.size() > 0;
			if (ok) {
				result = list.get(0).getAddressLine(0);
			}
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		return result;
	}

	

	/**
	 * The first fix adds the own marker, redraws the current route page, fills the origin and
	 * centres on the user; later fixes repeat this without recentring, and only after a move of
	 * more than Config.DISTANCIA_CENTRAR_MAPAS metres.
	 */
	private void comenzarLocalizacion() {
		m.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				Marker mark;
				if (locAnterior == null) {
					locAnterior = location;
					m.clear();
					// loc1 is set before pintarPolilineas, which clears the map and redraws the
					// own marker from loc1.
					loc1 = location;
					BitmapDescriptor icon = BitmapDescriptorFactory
							.fromResource(R.drawable.ubicador);
					mark = m.addMarker(new MarkerOptions().position(
							new LatLng(location.getLatitude(), location
									.getLongitude())).icon(icon));
					hashmap.put(mark, 2L);
					pintarPolilineas(positionPolilines);
					sacarLista = false;
					String dir = DireccionFromLocation(location);
					origen.setText(dir);
					ArrayList<LatLng> puntos = new ArrayList<LatLng>();
					puntos.add(new LatLng(location.getLatitude(), location
							.getLongitude()));
					// Runs after pintarPolilineas, so on the first fix the camera ends on the user
					// rather than on the route.
					Centrar(puntos);
				} else {
					if (location.distanceTo(locAnterior) > Config.DISTANCIA_CENTRAR_MAPAS) {
						locAnterior = location;
						m.clear();
						loc1 = location;
						BitmapDescriptor icon = BitmapDescriptorFactory
								.fromResource(R.drawable.ubicador);
						mark = m.addMarker(new MarkerOptions().position(
								new LatLng(location.getLatitude(), location
										.getLongitude())).icon(icon));
						hashmap.put(mark, 2L);
						pintarPolilineas(positionPolilines);
						sacarLista = false;
						String dir = DireccionFromLocation(location);
						origen.setText(dir);
					}
				}
			}
		});
	}


	/**
	 * While the route panel is open, back closes it and shows the suggestion list instead of
	 * leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if(pagerAbierto){
			sacarElementos();
			contenedorLista.setVisibility(View.VISIBLE);
		}
		else 
			super.onBackPressed();
	}


}
