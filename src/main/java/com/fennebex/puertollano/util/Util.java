package com.fennebex.puertollano.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.fennebex.puertollano.Config;
import com.fennebex.puertollano.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Util   {

		
	public static ArrayList<String> listaFichaBolsa;
	

	
	
	/**
	 * Convierte el numero del mes a su respectivo string, ejemplo: 1 = enero
	 * @param c Contexto de la actividad
	 * @param mes Numero del mes
	 * @return Nombre del mes, o cadena vacia si el numero no es valido
	 */
	public static String getMesEnTexto(Context c, int mes) {
	    // Any value outside 1..12, including a zero-based month from getMesActual for January,
	    // yields the empty string.
	    String mesTexto = "";
	    switch(mes) {
	        case 1: mesTexto = c.getString(R.string.enero); break;
	        case 2: mesTexto = c.getString(R.string.febrero); break;
	        case 3: mesTexto = c.getString(R.string.marzo); break;
	        case 4: mesTexto = c.getString(R.string.abril); break;
	        case 5: mesTexto = c.getString(R.string.mayo); break;
	        case 6: mesTexto = c.getString(R.string.junio); break;
	        case 7: mesTexto = c.getString(R.string.julio); break;
	        case 8: mesTexto = c.getString(R.string.agosto); break;
	        case 9: mesTexto = c.getString(R.string.septiembre); break;
	        case 10: mesTexto = c.getString(R.string.octubre); break;
	        case 11: mesTexto = c.getString(R.string.noviembre); break;
	        case 12: mesTexto = c.getString(R.string.diciembre); break;
	    }
	    return mesTexto;
	}

	@SuppressLint("NewApi")
	public static String getDireccionMac(Context c) {
	    WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wInfo = wifiManager.getConnectionInfo();   
	    return wInfo.getMacAddress();
	}
	
	
	public static String getFechaActualEnString() {		
		// %1$ reuses the single Calendar argument for all three fields, giving a form such as
		// 2024-03-07.
		return String.format("%1$TY-%1$Tm-%1$Td",Calendar.getInstance());
    }
	
	
	public static int getAnioActual() {
		Calendar c = Calendar.getInstance(); 
        System.out.println("Current time => "+c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String formattedDate = df.format(c.getTime());
        return Integer.parseInt(formattedDate);
	}
	
	public static int getMesActual() {
		Calendar c = Calendar.getInstance(); 
        System.out.println("Current time => "+c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("MM");
        String formattedDate = df.format(c.getTime());
        // Subtracts one so the value is zero-based like Calendar.MONTH (January = 0), unlike
        // getMesEnTexto, which expects 1 for January.
        return Integer.parseInt(formattedDate) - 1;
	}
	
	public static int getDiaActual() {
		Calendar c = Calendar.getInstance(); 
        System.out.println("Current time => "+c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd");
        String formattedDate = df.format(c.getTime());
        return Integer.parseInt(formattedDate);
	}
		
	
	
	/**
	 * Recorta un texto para que el texto quepa dentro del maxSize con una fuente y tamaño de fuente concretos
	 * @param text Texto
	 * @param font Fuente
	 * @param fontSize Tamaño de la fuente
	 * @param maxSize Tamaño máximo disponible para el texto
	 * @return Texto recortado, con puntos suspensivos si ha sido necesario recortarlo
	 */
	public static String Ellipsize(String text, Typeface font, float fontSize, int maxSize) {
		// Set only when the full text is wider than maxSize, so short text comes back unchanged
		// with no ellipsis.
		boolean necesitaElipsis = false;
		
		String ellipsis = "...";
		float anchoElipsis = anchoTexto(ellipsis, font, fontSize);
		
		
		float anchoTexto = anchoTexto(text, font, fontSize);
		
		
		if (anchoTexto > maxSize) {
			necesitaElipsis = true;
			
			// Drops one trailing character per pass and re-measures until text plus ellipsis fits.
			// Cost grows with the number of characters removed, since each pass builds a new
			// Paint.
			do {
				int endPos = text.length() - 1;
				text = text.substring(0, endPos);
				// Stops once the text is empty, so a maxSize narrower than the ellipsis itself
				// yields just "...".
				if (text.length() < 1) {
					break;
				}
				
				anchoTexto = anchoTexto(text, font, fontSize);
			} while (anchoTexto + anchoElipsis > maxSize);			
		}
		
		// The ellipsis is appended after the loop, so the result can still exceed maxSize when
		// even the empty text plus "..." does not fit.
		return (text + (necesitaElipsis ? ellipsis : ""));
	}
	
	
	/**
	 * Devuelve la distancia entre dos puntos
	 * @param punto1 
	 * @param punto2
	 * @return distancia entre dos puntos
	 */
	public static double distanciaEntrePuntos(Point punto1, Point punto2) {
		// Either point being null yields 0 rather than throwing, which callers cannot tell apart
		// from identical points.
		return ((punto1 != null && punto2 != null) ? 
				Math.sqrt(Math.pow(punto2.x - punto1.x, 2) + Math.pow(punto2.y - punto1.y, 2)) : 0);
	}
	        
	

	


	/**
	 * Devuelve la longitud de un texto en pixeles, dadas una fuente y su tamaño
	 * @param text
	 * @param font
	 * @param fontSize
	 * @return
	 */
	public static float anchoTexto(String text, Typeface font, float fontSize) {
		// A new Paint is created on each call, so measurement does not depend on shared state.
		Paint p = new Paint();
		p.setTypeface(font);
		p.setTextSize(fontSize);
		return p.measureText(text);			
	}
	
	
	public static float anchoTexto(TextView text) {
		return anchoTexto(text.getText().toString(), text.getTypeface(), text.getTextSize());
	}
	
	
	
	
	
	/**
	 * Define el tamaño de la vista de un objeto MediaPlayer con respecto a su aspecto ratio
	 * para que este lo llene por completo (aunque pueda quedar encajado en una de sus dimensiones)
	 * @param mp MediaPlayer
	 * @param videoWidth Ancho del vídeo
	 * @param videoHeight Alto del vídeo
	 * @param activity Actividad de la aplicacion
	 * @param surface Vista que reproduce el video
	 */
	public static void setVideoFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight, Activity activity, SurfaceView surface) {
        // Only mp is checked for null; surface must be non-null and already laid out, or its width
        // and height are 0.
        if(mp != null) {
            int surfaceWidth = surface.getWidth();
            int surfaceHeight = surface.getHeight();

            // Calculate aspect ratios
            float screenRatio = (float) surfaceWidth / (float) surfaceHeight;
            // A zero videoHeight or surfaceHeight makes these ratios infinite or NaN, and the
            // rounded sizes become meaningless.
            float aspect = (float) videoWidth / (float) videoHeight;

            // Calculate the new size
            LayoutParams lp = surface.getLayoutParams();
            // A video wider than the surface keeps the surface width and scales the height. For
            // example, on a 1080x1920 surface, 1920x1080 video becomes 1080x608.
            if (screenRatio < aspect) {           
                lp.width = surfaceWidth;
                lp.height = Math.round((float)surfaceWidth * (float)videoHeight / (float)videoWidth);
            } else {              
                // Otherwise the surface height is kept and the width is scaled, so one dimension
                // always matches the surface and the other fits inside it.
                lp.width = Math.round((float)surfaceHeight * (float)videoWidth / (float)videoHeight);                
                lp.height = surfaceHeight;
            }

            // Commit the layout parameters
            surface.setLayoutParams(lp);
            surface.requestLayout();
        }
    }
	
	/**
	 * Convierte de dp a pixeles
	 * @param dp Valor en dp
	 * @param context Contexto de la aplicacion
	 * @return Valor convertido a pixeles
	 */
	public static float dpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // px = dp × density; for example, 10dp at density 2.0 gives 20px.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	
	public static int fusionarColores(int color1, int color2, float porcentajeDeColor1) {
		// Clamps the weight to 0..1; 1 returns color1 and 0 returns color2.
		if (porcentajeDeColor1 > 1.0f) porcentajeDeColor1 = 1.0f;
		if (porcentajeDeColor1 < 0f) porcentajeDeColor1 = 0f;
		int alpha1 = Color.alpha(color1);
		int red1 = Color.red(color1);
		int green1 = Color.green(color1);
		int blue1 = Color.blue(color1);

		int alpha2 = Color.alpha(color2);
		int red2 = Color.red(color2);
		int green2 = Color.green(color2);
		int blue2 = Color.blue(color2);

		// Each ARGB channel is interpolated linearly. For example, at 0.25, channels 255 and 0
		// give round(63.75) = 64.
		int alpha = Math.round(alpha1 * porcentajeDeColor1 + alpha2 * (1f - porcentajeDeColor1));
		int red = Math.round(red1 * porcentajeDeColor1 + red2 * (1f - porcentajeDeColor1));
		int green = Math.round(green1 * porcentajeDeColor1 + green2 * (1f - porcentajeDeColor1));
		int blue = Math.round(blue1 * porcentajeDeColor1 + blue2 * (1f - porcentajeDeColor1));

		return Color.argb(alpha, red, green, blue);
	}
	
	public static void setMostrarAyuda(Context c, Boolean valor) {
		// All flags share the "global" preferences file. commit() writes synchronously on the
		// calling thread.
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
        sp.edit().putBoolean("ayuda", valor).commit();
	}
	
	public static boolean getMostrarAyuda(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		// Defaults to true, so help is shown until it is explicitly disabled.
		return sp.getBoolean("ayuda", true);
	}

	public static void setContenidoAdicionalSiempre(Context c, Boolean valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		sp.edit().putBoolean("contenidoSiempre", valor).commit();
	}

	public static boolean getContenidoAdicionalSiempre(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		return sp.getBoolean("contenidoSiempre", true);
	}

	public static void setPrimeraVez(Context c, Boolean valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		sp.edit().putBoolean("primera", valor).commit();
	}
	
	public static boolean getPrimeraVez(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		// Defaults to true, so a fresh install counts as the first run.
		return sp.getBoolean("primera", true);
	}

	public static void setComprobarPromocionesCercanas(Context c, Boolean valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		sp.edit().putBoolean("comprobar_promos", valor).commit();
	}

	public static boolean getComprobarPromocionesCercanas(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		return sp.getBoolean("comprobar_promos", true);
	}

	public static void setComprobarFichaId(Context c, int valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		sp.edit().putInt("ficha_id_notificacion", valor).commit();
	}

	public static int getComprobarFichaId(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		// -1 means no id has been stored yet.
		return sp.getInt("ficha_id_notificacion", -1);
	}

	public static float pixelToSp(float pixels, Context context) {
	  float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	  // Inverse of the sp scaling; the result follows the user's font scale as well as the screen
	  // density.
	  return pixels / scaledDensity;
	}

	private static String myDateTime() {
		long myDateTime = new Date().getTime();
		// Shifts the device clock by Config.MILSEG_DESFASE before formatting; myFechaFormato,
		// myDate and myHour all take their time from here.
		long realMiliseconds = myDateTime + Config.MILSEG_DESFASE;

		// The day/month/year and colon layout is what the callers split on; changing the pattern
		// breaks their index-based parsing.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return formatter.format(new Date(realMiliseconds));
	}

	public static DateTime myFechaFormato(Context context){
		// Date and time come from one clock read.
		String ahora = myDateTime();
		String fecha = ahora.split(" ")[0];
		String hora = ahora.split(" ")[1];

		// Fields are passed as year, month, day, hour, minute, second; the month stays 1-based as
		// formatted by "MM".
		return new DateTime(Integer.parseInt(fecha.split("/")[2]),Integer.parseInt(fecha.split("/")[1]),
				Integer.parseInt(fecha.split("/")[0]),Integer.parseInt(hora.split(":")[0]),Integer.parseInt(hora.split(":")[1]),
				Integer.parseInt(hora.split(":")[2]));
	}

	//Con la hora real
	public static String myDate(Context context){
		String fecha = myDateTime().split(" ")[0];
		// The month field is 1-based here, which matches getMesEnTexto; the parts are joined with
		// two spaces, as in "07  marzo  2024".
		return fecha.split("/")[0] + "  " + getMesEnTexto(context,Integer.parseInt(fecha.split("/")[1])) + "  " + fecha.split("/")[2];
	}

	//Con la hora real
	public static String myHour(Context context){
		String hora = myDateTime().split(" ")[1];
		// Keeps only hours and minutes, e.g. "09:05" from "09:05:42".
		return hora.split(":")[0] + ":" + hora.split(":")[1];
	}

	public static String getInicialNombreDiaSemana(){
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String retornar = "";

		switch (day) {
			case Calendar.MONDAY:
				// Spanish weekday initials; Wednesday uses "x" so it differs from Tuesday's "m".
				retornar = "l";
				break;

			case Calendar.TUESDAY:
				retornar = "m";
				break;

			case Calendar.WEDNESDAY:
				retornar = "x";
				break;

			case Calendar.THURSDAY:
				retornar = "j";
				break;

			case Calendar.FRIDAY:
				retornar = "v";
				break;

			case Calendar.SATURDAY:
				retornar = "s";
				break;

			case Calendar.SUNDAY:
				retornar = "d";
				break;
		}
		return retornar;
	}

	/*::	Esta funcion calcula la distancia real entre dos puntos, :*/
	/*::	teniendo en cuenta la curvatura terrestre.			 :*/
	/*::	Devuelve el resultado en kilometros.				 :*/
	public static double calcularDistancia(
			double nLat1, double nLon1,
			double nLat2, double nLon2
	)
	{
		// Spherical law of cosines: cos(d) = sin φ1 sin φ2 + cos φ1 cos φ2 cos Δλ.
		double nTheta = nLon1 - nLon2;
		double nDist = Math.sin(Grados2Radianes(nLat1)) * Math.sin(Grados2Radianes(nLat2)) + Math.cos(Grados2Radianes(nLat1)) * Math.cos(Grados2Radianes(nLat2)) * Math.cos(Grados2Radianes(nTheta));
		// Rounding can push nDist slightly above 1 for identical points; it is capped at 1 for acos.
		nDist = Radianes2Grados(Math.acos(Math.min(nDist, 1)));
		// grados -> millas nauticas -> millas -> kilometros
		return 60 * nDist * 1.1515 * 1.609344;
	}
	/*::	Esta función transforma los radianes en grados	 :*/
	public static double Radianes2Grados(double nRadianes)
	{
		return nRadianes / Math.PI * 180;
	}
	/*::	Esta función transforma los grados en radianes	 :*/
	public static double Grados2Radianes(double nGrados)
	{
		return Math.PI * nGrados / 180;
	}

	public static void setMensaje(Context c, String valor) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		sp.edit().putString("mensaje", valor).commit();
	}

	public static String getMensaje(Context c) {
		SharedPreferences sp = c.getSharedPreferences("global", Activity.MODE_PRIVATE);
		// Returns the empty string when no message has been saved.
		return sp.getString("mensaje", "");
	}
	
}
