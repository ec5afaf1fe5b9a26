package com.zennovan.radarmaps.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;

import com.zennovan.radarmaps.R;
import com.zennovan.radarmaps.domain.MapTarget;

/**
 * Base of the map's drawing layers, with the helpers both layers use for icons.
 */
public class BaseLayerView extends SurfaceView {

	/**
	 * Returns the drawable's bitmap turned clockwise by degrees; the drawable must be a
	 * BitmapDrawable.
	 */
	public static Bitmap rotateBitmap(Drawable drawable, float degrees) {
		Bitmap source = ((BitmapDrawable) drawable).getBitmap();
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	public BaseLayerView(Context context) {
		super(context);
	}

	/**
	 * The classic icon for the target's emitter category. A category without an icon of its own
	 * is drawn by the wake vortex class of the aircraft type.
	 */
	public int getTargetIconId(MapTarget target) {
		switch (target.getEmitterCat()) {
		case LIGHT:
			return R.drawable.ic_map_light;
		case SMALL:
			return R.drawable.ic_map_small;
		case LARGE:
		case LARGE_VORTEX:
			return R.drawable.ic_map_large;
		case HEAVY:
			return R.drawable.ic_map_heavy;
		case HIGH_PERFORMANCE:
			return R.drawable.ic_map_performance;
		case ROTORCRAFT:
			return R.drawable.ic_map_rotorcraft;
		case GLIDER:
			return R.drawable.ic_map_glider;
		case BALLOON:
			return R.drawable.ic_map_lta;
		case PARACHUTE:
		case ULTRALIGHT:
			return R.drawable.ic_map_ultralight;
		case UNMANNED:
			return R.drawable.ic_map_uav;
		case SPACE:
			return R.drawable.ic_map_space;
		case EMERGENCY_VEHICLE:
		case VEHICLE:
			return R.drawable.ic_map_vehicle;
		default:
			break;
		}
		switch (target.getWakeVortexCat()) {
		case LIGHT:
			return R.drawable.ic_map_light;
		case HEAVY:
			return R.drawable.ic_map_heavy;
		default:
			return R.drawable.ic_map_large;
		}
	}
}
