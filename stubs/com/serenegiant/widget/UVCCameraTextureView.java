/*
 * Stand-in for the outside USB camera library's preview view: a TextureView that keeps the
 * aspect ratio it is given inside its space.
 */
package com.serenegiant.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
	private double mRequestedAspect = -1.0;

	public UVCCameraTextureView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void setAspectRatio(final double aspectRatio) {
		if (mRequestedAspect != aspectRatio) {
			mRequestedAspect = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mRequestedAspect > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (width > height * mRequestedAspect) {
				width = (int) (height * mRequestedAspect);
			} else {
				height = (int) (width / mRequestedAspect);
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** without hardware rendering the view has no texture of its own: it is given one */
	@Override
	public SurfaceTexture getSurfaceTexture() {
		if (super.getSurfaceTexture() == null) {
			setSurfaceTexture(new SurfaceTexture(0));
		}
		return super.getSurfaceTexture();
	}
}
