/*
 * Viewer for the image paths in the shared MyApplication.listImage, starting at the "imindex"
 * extra (0 by default). Touches go to a GestureDetector that calls back into this activity, and
 * only onFling acts. A horizontal swipe of more than 120 pixels moves one image back or forward,
 * animates the view and decodes that file into the ImageView. The other gesture callbacks do
 * nothing.
 */
package com.evnedor.voltcraftsnakecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evnedor.voltcraftsnakecamera.Utils.MyApplication;

import java.io.File;

public class ShowPhotoActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private ImageView img;// 声明一个ImageView
	private GestureDetector gestureDetector = null;// 声明一个手势监听
	private String[] filepath;
	private int photoIndex = 0;// 定义照片数组的下标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto);

		// This constructor takes only the listener, which here is this activity.
		gestureDetector = new GestureDetector(this);

		photoIndex = getIntent().getIntExtra("imindex", 0);
		img = (ImageView) findViewById(R.id.imageview);
		System.out.println("<<<<<<<<<<<<<<<<<<<Not Find picture[" + photoIndex + "]");
		// photoIndex must be a valid index into listImage. BitmapFactory.decodeFile returns null
		// for an unreadable file, which leaves the view empty.
		Bitmap bm = BitmapFactory.decodeFile(MyApplication.listImage.get(photoIndex));
		img.setImageBitmap(bm);

	}

	/** 实现手势的监听 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/** 从右向左、从左向右滑动的监听 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// For example, a swipe from x=300 to x=500 gives +200, which shows the previous image.
		// From x=500 to x=300 gives -200, which shows the next one. A distance within 120 either
		// way changes nothing.
		if ((e2.getX() - e1.getX()) > 120) {// 从左向右滑动
			// photoIndex stays within 0 to size-1, so a fling past either end is ignored.
			if (photoIndex > 0) {
				photoIndex = photoIndex - 1;
				File file = new File(MyApplication.listImage.get(photoIndex));
				img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				// If the file is missing, the previous bitmap stays on screen although photoIndex
				// has already moved.
				if (file.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(MyApplication.listImage.get(photoIndex));
					img.setImageBitmap(bm);
				} else {
					System.out.println("<<<<<<<<<<<<<<<<<<<Not Find picture[" + photoIndex + "]");
				}
			}
		} else if ((e2.getX() - e1.getX()) < -120) {// 从右向左滑动
			// The upper bound is size-1, so a fling on the last image is ignored. Unlike the
			// backward branch, nothing is logged when the file is missing.
			if (photoIndex < MyApplication.listImage.size()-1) {
				photoIndex = photoIndex + 1;
				File file = new File(MyApplication.listImage.get(photoIndex));
				img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				if (file.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(MyApplication.listImage.get(photoIndex));
					img.setImageBitmap(bm);
				}

			}
		}
		// Every fling is reported as consumed, even when it is ignored.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
