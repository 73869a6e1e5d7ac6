/*
 * Lets the user pick one of two video modes, stored as the integer preference VIDEO_MODLE: 1 for
 * the first button and 0 for the second. Taps update only the field and the button backgrounds,
 * and onStop writes the field back.
 */
package com.evnedor.voltcraftsnakecamera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.Utils.Entity;
import com.evnedor.voltcraftsnakecamera.Utils.SharedPreferencesUtils;

public class VideoModleActivity extends BaseActivity {
	private TextView tv_fullmodle, tv_halfmodle;

	private int videoMode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videomodle);
		tv_fullmodle = (TextView) findViewById(R.id.tv_fullmodle);
		tv_halfmodle = (TextView) findViewById(R.id.tv_halfmodle);
		// The default is 0, and any value other than 1 highlights the second button. Only the
		// selected button gets a background here, and the other keeps its layout background.
		videoMode = (Integer) SharedPreferencesUtils.get(this, Entity.VIDEO_MODLE, 0);
		if (videoMode == 1) {
			tv_fullmodle.setBackgroundResource(R.drawable.app_ui_fullscreen_selected);
		} else {
			tv_halfmodle.setBackgroundResource(R.drawable.app_ui_notfullscreen_selected);
		}
		
		tv_fullmodle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				videoMode=1;
				tv_fullmodle.setBackgroundResource(R.drawable.app_ui_fullscreen_selected);
				tv_halfmodle.setBackgroundResource(R.drawable.app_ui_fullscreen_2);
			}
		});
		
		tv_halfmodle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				videoMode=0;
				tv_fullmodle.setBackgroundResource(R.drawable.app_ui_fullscreen_3);
				tv_halfmodle.setBackgroundResource(R.drawable.app_ui_notfullscreen_selected);
			}
		});
	}

	@Override
	protected void onStop() {
		// The mode is saved on every stop, even when it is unchanged. It is stored as an Integer,
		// which SettingActivity reads back with an int cast.
		SharedPreferencesUtils.put(VideoModleActivity.this, Entity.VIDEO_MODLE, videoMode);
		super.onStop();
	}

}
