/*
 * Stand-in for the outside USB camera library's base activity (not served by any registry):
 * a worker thread for camera calls, delayed posts to the UI thread and the permission checks
 * that MainActivity uses.
 */
package com.serenegiant.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BaseActivity extends Activity {
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());
	private HandlerThread mWorkerThread;
	private Handler mWorkerHandler;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWorkerThread = new HandlerThread(getClass().getSimpleName());
		mWorkerThread.start();
		mWorkerHandler = new Handler(mWorkerThread.getLooper());
	}

	@Override
	protected void onDestroy() {
		mWorkerThread.quitSafely();
		super.onDestroy();
	}

	/** posts the task to the main thread after delayMs */
	public final void runOnUiThread(final Runnable task, final long delayMs) {
		mUIHandler.postDelayed(task, delayMs);
	}

	/** runs the task on this activity's worker thread after delayMs */
	protected final void queueEvent(final Runnable task, final long delayMs) {
		mWorkerHandler.postDelayed(task, delayMs);
	}

	protected boolean checkPermissionWriteExternalStorage() {
		return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	protected boolean checkPermissionAudio() {
		return checkPermission(Manifest.permission.RECORD_AUDIO);
	}

	/** whether the permission is held; when it is not, the user is asked for it */
	private boolean checkPermission(final String permission) {
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		requestPermissions(new String[] {permission}, 0);
		return false;
	}
}
