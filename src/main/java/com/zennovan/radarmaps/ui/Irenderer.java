/*
 * Contract for a map renderer that an activity sets up, feeds and shows.
 */
package com.zennovan.radarmaps.ui;

import android.app.Activity;

public interface Irenderer {
	void init(Activity owner);
	void render(RenderArgs renderArgs);
	void setRenderViewVisibility(boolean isVisible) ;
	
	boolean isInitialized();
}
