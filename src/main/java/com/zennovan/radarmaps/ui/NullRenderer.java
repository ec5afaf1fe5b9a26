/*
 * A do-nothing renderer that reports itself ready at once and ignores every call.
 */
package com.zennovan.radarmaps.ui;

import android.app.Activity;

public class NullRenderer implements Irenderer {

	@Override
	public void init(Activity owner) {
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public void render(RenderArgs renderArgs) {
	}

	@Override
	public void setRenderViewVisibility(boolean isVisible) {
	}
}
