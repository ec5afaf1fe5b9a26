package com.zennovan.base.ui.renderer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.zennovan.base.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class implements the base functions for all renderer.
 *
 */
public abstract class BaseRenderer {
	/**
	 * This class creates size Objects used for storing sizes of Pixel resources such as Icons etc.
	 *
	 */
	public class Size {
		private int w;
		private int h;

		/**
		 * Creates a new Size object.
		 * @param w
		 * @param h
		 */
	    public Size(int w, int h) {
	    	this.w = w;
	    	this.h = h;
	    }
	    /**
	     * Returns the Height of the Size Object
	     * @return Height
	     */
		public int getHeight() {
			return h;
		}
		/**
	     * Returns the Width of the Size Object
	     * @return Width
	     */
		public int getWidth() {
			return w;
		}
	}

	/**
	 * Shared by all renderers and keyed by resource ID; entries are never removed, so the first
	 * measured size is reused from then on.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Size> sizeCache = new HashMap<Integer, Size>();
	
	private static final String UNDERSCORE = "_";
	// E.g.: _aal_50_70 => _aal
	private static Map<String, Integer> airlineKeyMap = new HashMap<String, Integer>();
	protected Activity owner;

	public BaseRenderer() {
	}

	/**	
	 * @param icao ICAO code of airline
	 * @return Resource ID for logo drawable of airline (identified by icao) or null
	 */

	public static Integer getAirlineKey(String icao) {
		// Returns null for a null code or an unknown airline. Lower-casing uses Locale.US, so
		// "AAL" always looks up "_aal", whatever the device locale.
		Integer ret = null;
		if (icao != null) {
			// An empty map counts as not yet built, so the reflection scan runs on the first
			// lookup.
			if (airlineKeyMap.size() == 0) {
				initAirlineKeyMap();
			}
			String logokey = UNDERSCORE + icao.toLowerCase(Locale.US);
			if (airlineKeyMap.containsKey(logokey)) {
				ret = airlineKeyMap.get(logokey);
			}
		}
		return ret;
	}

	/**
	 * Maps the first four characters of every R.drawable name starting with an underscore to its
	 * resource ID; when several drawables share a prefix, the last one in getFields order wins.
	 */
	private static void initAirlineKeyMap() {
		Field[] fields = R.drawable.class.getFields();
		if (fields != null) {
			for (Field field : fields) {
				String fieldName = field.getName();
				if (fieldName.startsWith(UNDERSCORE)) {
					try {
						int key = field.getInt(null);
						// underscore plus the three-letter ICAO code
						String icao = fieldName.substring(0, 4);
						airlineKeyMap.put(icao, key);
					} catch (IllegalArgumentException e) {
						throw new RuntimeException();
					} catch (IllegalAccessException e) {
						throw new RuntimeException();
					}

				}
			}
		}
	}

	protected BaseRenderer(Activity owner) {
		this.owner = owner;
	}
	/**
	 * This method returns a size Object of a resource ID or it identifies the size of a resource over an resource ID.
	 * @param resourceID Resource ID of a Pixel resource
	 * @return size object of the resource
	 */
	public Size getDrawableSize(int resourceID) {
		// Needs owner to be set, which the no-argument constructor leaves null; each resource ID
		// is measured only once.
		Size ret;
		if (sizeCache.containsKey(resourceID)) {
			ret = sizeCache.get(resourceID);
		} else {
			Drawable d = this.owner.getResources().getDrawable(resourceID);
			if (d == null) {
				throw new RuntimeException("Drawable not found" + resourceID);
			}
			ret = new Size(d.getIntrinsicWidth(), d.getIntrinsicHeight());
			sizeCache.put(resourceID, ret);
		}
		return ret;
	}

}
