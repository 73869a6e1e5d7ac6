/*
 * Stand-in for the outside USB camera library's camera handler. The UVC camera and its video
 * encoder are hardware and native code: this plain stand-in keeps which device is open, saves a
 * plain frame as a still and writes a placeholder .mp4 file for a recording.
 */
package com.serenegiant.usbcameracommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Surface;

import com.serenegiant.encoder.MediaMuxerWrapper;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.widget.CameraViewInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UVCCameraHandler {
	private final int mWidth, mHeight;
	private UsbDevice mDevice;
	private Surface mPreviewSurface;
	private OutputStream mRecording;

	private UVCCameraHandler(final int width, final int height) {
		mWidth = width;
		mHeight = height;
	}

	public static UVCCameraHandler createHandler(final Activity parent, final CameraViewInterface cameraView,
			final int width, final int height, final float bandwidthFactor) {
		return new UVCCameraHandler(width, height);
	}

	public synchronized void open(final USBMonitor.UsbControlBlock ctrlBlock) {
		mDevice = ctrlBlock.getDevice();
	}

	public synchronized boolean isOpened() {
		return mDevice != null;
	}

	public synchronized boolean isEqual(final UsbDevice device) {
		return mDevice != null && mDevice.equals(device);
	}

	/** ends a recording and closes the camera */
	public synchronized void close() {
		stopRecording();
		if (mPreviewSurface != null) {
			mPreviewSurface.release();
			mPreviewSurface = null;
		}
		mDevice = null;
	}

	/** the stand-in camera sends no frames to the preview surface; it is released on close */
	public synchronized void startPreview(final Object surface) {
		mPreviewSurface = (Surface) surface;
	}

	/**
	 * Saves one frame as a PNG at path. The date and time are drawn on it when the setting's
	 * first two characters read as on ("01"), as the time-stamp setting stores them.
	 */
	public synchronized void captureStill(final String path, final String setting) {
		final Bitmap frame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(frame);
		canvas.drawColor(Color.DKGRAY);
		if (Integer.parseInt(setting.substring(0, 2)) != 0) {
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(mHeight / 12f);
			canvas.drawText(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString(),
					mWidth / 20f, mHeight - mHeight / 20f, paint);
		}
		try (OutputStream out = new FileOutputStream(path)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (final IOException e) {
			throw new IllegalStateException("still not saved: " + path, e);
		}
	}

	/** starts writing a new .mp4 file in the video folder */
	public synchronized void startRecording() {
		try {
			mRecording = new FileOutputStream(MediaMuxerWrapper.getCaptureFile(Environment.DIRECTORY_DCIM, ".mp4"));
		} catch (final IOException e) {
			throw new IllegalStateException("recording not started", e);
		}
	}

	public synchronized boolean isRecording() {
		return mRecording != null;
	}

	public synchronized void stopRecording() {
		if (mRecording != null) {
			try {
				mRecording.close();
			} catch (final IOException e) {
				// the file is left as it is
			}
			mRecording = null;
		}
	}
}
