/*
 * Sets up the two drawing surfaces of the map screen and holds the state they read back from this
 * renderer. init finds or creates a TargetLayerView and a MapLayerView inside the activity's main
 * map frame, passing itself to each new view. render stores a private clone of the latest
 * RenderArgs, which the views can read through getRenderArgs. The map layer clears the refresh
 * flag through notifyMapLayerRefreshed, and the visibility flag records the last value passed to
 * setRenderViewVisibility.
 */
package com.zennovan.radarmaps.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.zennovan.base.BaseActivity;
import com.zennovan.radarmaps.R;
import com.zennovan.radarmaps.ui.view.MapLayerView;
import com.zennovan.radarmaps.ui.view.TargetLayerView;

public class MapRenderer extends MapsBaseRenderer implements Irenderer {

	private MapLayerView.IProgressListener progressListener;
	private boolean isInitialized = false;
	private boolean isNeededMapRefresh = false;
	private boolean isVisible;
	private RenderArgs currentArgs;

	private TargetLayerView targetLayerView;
	private MapLayerView mapLayerView;

	/**
	 * Leaves progressListener null and skips setting the shared static owner, so views created
	 * later get no progress callbacks.
	 */
	@Deprecated
	public MapRenderer() {
	}

	public MapRenderer(BaseActivity owner, MapLayerView.IProgressListener progressListener) {
		super(owner);
		this.progressListener = progressListener;
	}

	public RenderArgs getRenderArgs() {
		return currentArgs;
	}

	@Override
	public void init(Activity owner) {
		MapLayerView existViewMap = null;
		TargetLayerView existViewTarget = null;
		// Requires the activity's content to already hold the main_mapframe FrameLayout; otherwise
		// the cast value is null and the child scan fails.
		FrameLayout parent = (FrameLayout)owner.findViewById(R.id.main_mapframe);
		final int numChilds = parent.getChildCount();
		// Reuses layer views already in the frame, such as after init is called again, so no
		// duplicate surfaces are stacked; if several of one type exist, the last child wins.
		for(int i=0; i<numChilds; i++) {
			View child = parent.getChildAt(i);
			if(child instanceof TargetLayerView) {
				existViewTarget = (TargetLayerView)child;
			}
			if(child instanceof MapLayerView) {
				existViewMap = (MapLayerView)child;
			}
		}
		if (existViewTarget == null) {
			targetLayerView = new TargetLayerView(this, owner);
			SurfaceHolder holder = targetLayerView.getHolder();
			// A transparent surface format lets the unpainted parts of each layer show what lies
			// beneath.
			holder.setFormat(PixelFormat.TRANSPARENT);
			parent.addView(targetLayerView);
		} else {
			targetLayerView = existViewTarget;
		}


		if (existViewMap == null) {
			mapLayerView = new MapLayerView(this, owner,progressListener);
			SurfaceHolder holder = mapLayerView.getHolder();
			holder.setFormat(PixelFormat.TRANSPARENT);
			parent.addView(mapLayerView);
		} else {
			mapLayerView = existViewMap;
		}

		isInitialized = true;
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	public boolean isNeededMapRefresh() {
		return isNeededMapRefresh;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void notifyMapLayerRefreshed() {
		this.isNeededMapRefresh = false;
	}

	@Override
	public void render(RenderArgs args) {
		// Keeps a copy, so later changes the caller makes to its own target collection do not
		// reach the views; the result is null if cloning failed.
		currentArgs = args.getClone();
	}

	@Override
	public void setRenderViewVisibility(boolean isVisible) {
		super.setRenderViewVisibility(isVisible);
		this.isVisible = isVisible;
	}
}
