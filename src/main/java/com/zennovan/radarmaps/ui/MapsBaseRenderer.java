/*
 * Shared base for the map renderers, holding layout constants in dp, display density helpers, and
 * caches for drawables and airport layouts. The first constructor call starts one low-priority
 * background thread. That thread fills a static map from ICAO code to raw resource id by
 * reflecting over the raw resource fields. getAirportLayout then looks up that id, parses the JSON
 * resource into an airport object and caches it per instance. Resources are read through the
 * static owner activity, which the constructor that takes an activity sets.
 */
package com.zennovan.radarmaps.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennovan.base.BaseActivity;
import com.zennovan.base.location.ILocationProvider;
import com.zennovan.base.ui.renderer.BaseRenderer;
import com.zennovan.osm.domain.RDXairport;
import com.zennovan.radarmaps.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class MapsBaseRenderer extends BaseRenderer implements Irenderer {
	public static final double VEHICLE_ICON_X_DP = 151.0, VEHICLE_ICON_Y_DP = 31.0;
	public static final double LAYER_FILTER_ICON_X_DP = 211.0, LAYER_FILTER_ICON_Y_DP = 31.0;
	public static final int ICON_SIZE_DP = 60;

	public static final double CENTER_ICON_X_DP = 91.0, CENTER_ICON_Y_DP = 31.0;
	public static final double COMPASS_POS_X_DP = 31.0, COMPASS_POS_Y_DP = 31.0;

	public static final double MAP_ZOOM  = 1.5;

	/**
	 * Distance of one degree of arc in each unit: km, statute miles (the km value divided by
	 * 1.609344) and nautical miles.
	 */
	public static final double KM_PER_DEGREE = 111.3204;
	public static final double MI_PER_DEGREE = 69.17146159295115;
	public static final double NM_PER_DEGREE = 60.0;

	static public final String UNIT_KM = "km";
	static public final String UNIT_MI = "mi";
	static public final String UNIT_NM = "nm";

	public static final int RULER_SIZE_DP = 200;
	public static final double RULER_FONT_SIZE_DP = 9.0;
	public static final int RULER_POS_X_DP = 28;
	public static final int RULER_POS_Y_DP = 28;
	public static final int RULER_HEIGHT_DP = 10;
	public static final double AIRPORT_DOT_SIZE_DP = 15.0;
	public static final double AIRPORT_FONT_SIZE_DP = 10.0;
	public static final double WAYPOINT_FONT_SIZE_DP = 8.0;
	public static final double TARGET_DOT_SIZE_DP = 9.0;
	public static final double TARGET_ICON_SIZE_DP = 30.0;
	public static final double HISTORY_INCREMENT = 6.0;
	public static final double HISTORY_INITIAL_DIST = 16.5;
	public static final int HISTORY_DOTS_NUM = 5;
	public static final double LABEL_DISTANCE_DP = 30.0;
	public static final int LABEL_TEXT_HEIGHT = 11;
	public static final int ISOBARE_Y_DISP_DP = 10;
	public static final int ISOBARE_X_DISP_DP = 20;



    private static final String TAG = MapsBaseRenderer.class.getSimpleName();
    /**
     * Shared by every instance; each construction with an activity replaces it, and the instance
     * helpers that read resources or density go through it.
     */
    public static BaseActivity owner;
    private static Map<String, Integer> airportLayoutKeyMap = new HashMap<String, Integer>();
	protected ILocationProvider locationProvider;

	/**
	 * Never returns less than 1: a density of 0.75 gives 1.0, while 2.0 stays 2.0.
	 */
	public static float getDisplayDensity(Context context) {
		float ret = 1f;
		final float screenRatio = context.getResources().getDisplayMetrics().density;
		ret = Math.max(ret, screenRatio);
		return ret;
	}

	/**
	 * Multiplies by the screen density, so 60 dp at density 2.0 gives 120 px.
	 */
	public static float convertDipToPixels(Context context, float dipValue){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float ret = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
		return ret;
	}

	/**
	 * Returns null for a null code, an unknown code, or any code asked for before the background
	 * scan has filled the map. The query is lowercased with a fixed locale so it matches the
	 * resource field names.
	 */
	public static Integer getAirportLayoutKey(String icao) {
		Integer ret = null;

		if (icao != null) {
			synchronized (airportLayoutKeyMap) {
				String key = icao.toLowerCase(Locale.US);
				ret = airportLayoutKeyMap.get(key);
			}
		}

		return ret;
	}

    @SuppressLint("UseSparseArrays")
	private Map<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();
	Map<String, RDXairport> airportLayoutMap = new HashMap<String, RDXairport>();

    /**
     * Starts the background key scan but leaves the static owner unset.
     */
    protected MapsBaseRenderer(){
    	Initializer.init();
    }

    protected MapsBaseRenderer(BaseActivity owner){
    	super(owner);
		MapsBaseRenderer.owner = owner;
        Initializer.init();
    }

    public float convertDipToPixels(float dipValue) {
    	return convertDipToPixels(owner, dipValue);
    }

    /**
     * The cache is keyed by the code exactly as passed, so differently cased codes are parsed and
     * cached separately. A null key lookup is not cached, so a call made before the background
     * scan ends is retried on the next call.
     */
    public RDXairport getAirportLayout(String icao) {
    	RDXairport ret = null;
    	if (airportLayoutMap.containsKey(icao)) {
    		ret = airportLayoutMap.get(icao);
    	} else {
    		Integer resourceId = getAirportLayoutKey(icao);
        	if (resourceId != null) {
        		InputStream in = owner.getResources().openRawResource(resourceId);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        		JsonElement rootElement = new JsonParser().parse(reader);
        		JsonObject rootObj = rootElement.getAsJsonObject();
        		ret = RDXairport.fromJson(rootObj);
        		
        		Log.i(TAG, ret.toJson());
        		
        		airportLayoutMap.put(icao, ret);
        	}
    	}
    	return ret;
    }

	public float getDisplayDensity() {
		return getDisplayDensity(owner);
	}

    /**
     * Loads each resource id once per renderer instance and reuses the same Drawable object
     * afterwards.
     */
    public Drawable getDrawable(int objectId) {
		Drawable d;
		if (drawableCache.containsKey(objectId)) {
			d = drawableCache.get(objectId);
		} else {
			d = owner.getResources().getDrawable(objectId);
			if (d == null) {
				throw new RuntimeException("Drawable not found" + objectId);
			}
			drawableCache.put(objectId, d);
		}

		return d;
	}

    @Override
    public void setRenderViewVisibility(boolean isVisible) {
	    Log.i(TAG, "visible = "+ (isVisible ? "T" : "F"));
    }

    /**
     * Fills the ICAO key map off the main thread at the lowest priority, so the first renderer is
     * built without waiting for the reflection scan.
     */
    private static final class Initializer implements Runnable {
        private static boolean isInit = false;

        /**
         * The flag makes later calls no-ops, so only one scan thread is started for the life of
         * the process.
         */
        public static void init() {
            if (!isInit) {
                isInit = true;
                final Thread worker = new Thread(new Initializer());
                worker.setPriority(Thread.MIN_PRIORITY);
                worker.start();
            }
        }

        private Initializer(){
        }

        // Maps raw resources named "apt_<icao>..." to their resource ids, keyed by the 4-letter ICAO code
        private static void initAirportLayoutKeyMap(){
			final Field[] fields = R.raw.class.getFields();
			if (fields != null) {
				synchronized (airportLayoutKeyMap) {
					for (Field f : fields) {
						final String name = f.getName();
						if (name.startsWith("apt_")) {
							try {
								final int value = f.getInt(null);
								// Takes the four characters after the prefix: a field named
								// apt_eddf_x yields eddf. Names of seven characters or fewer are
								// skipped.
								if (name.length() > 7) {
									final String icao = name.substring(4, 8);
									airportLayoutKeyMap.put(icao, value);
								}
							} catch (final IllegalArgumentException e) {
								throw new RuntimeException();
							} catch (final IllegalAccessException e) {
								throw new RuntimeException();
							}
						}
					}
				}
			}
		}

        @Override
        public void run(){

        	Log.i(TAG, "init started");

        	initAirportLayoutKeyMap();

            Log.i(TAG, "init finished");
        }
    }
}
