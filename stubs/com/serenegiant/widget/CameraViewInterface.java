/*
 * Stand-in for the outside USB camera library's preview view interface: the members that
 * MainActivity calls.
 */
package com.serenegiant.widget;

import android.graphics.SurfaceTexture;

public interface CameraViewInterface {
	void onPause();

	void onResume();

	/** width / height of the preview; 0 fills the view's space */
	void setAspectRatio(double aspectRatio);

	SurfaceTexture getSurfaceTexture();
}
