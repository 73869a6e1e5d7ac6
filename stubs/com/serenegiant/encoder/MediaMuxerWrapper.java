/*
 * Stand-in for the outside USB camera library's recorder class: only the file naming that the
 * app uses. Videos go to DCIM/SnakeCamera/video, which the video list scans, stills to
 * DCIM/SnakeCamera/image, which the image list scans.
 */
package com.serenegiant.encoder;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaMuxerWrapper {
	private static final String DIR_NAME = "SnakeCamera";

	/** a new file named by the current date and time; its folder is created */
	public static File getCaptureFile(final String type, final String ext) {
		final File dir = new File(Environment.getExternalStoragePublicDirectory(type),
				DIR_NAME + (".mp4".equals(ext) ? "/video" : "/image"));
		dir.mkdirs();
		final String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
		return new File(dir, name + ext);
	}
}
