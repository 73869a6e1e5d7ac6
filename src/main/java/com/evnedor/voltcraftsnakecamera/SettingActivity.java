/*
 * Settings menu whose three rows open the system info screen, the video mode screen and the photo
 * toggle screen. When it closes through Back or the up arrow, it sets a result that carries the
 * stored VIDEO_MODLE value as the int extra "videomodle", with 0 as the default when nothing is
 * stored.
 */
package com.evnedor.voltcraftsnakecamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.Utils.Entity;
import com.evnedor.voltcraftsnakecamera.Utils.SharedPreferencesUtils;

public class SettingActivity extends BaseActivity {
	private TextView tv_videomodle;
	private TextView tv_isshowtime;
	private TextView tv_phoneinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		tv_videomodle = (TextView) findViewById(R.id.tv_videomodle);
		tv_isshowtime = (TextView) findViewById(R.id.tv_isshowtime);
		tv_phoneinfo = (TextView) findViewById(R.id.tv_phoneinfo);
		tv_phoneinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(SettingActivity.this, SystemInfoActivity.class);
				startActivity(i);

			}
		});

		tv_videomodle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(SettingActivity.this, VideoModleActivity.class);
				startActivity(i);
			}
		});

		tv_isshowtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(SettingActivity.this, NpphotoSettingActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("videomodle", (int) SharedPreferencesUtils.get(this, Entity.VIDEO_MODLE, 0));
		// Result code 0 equals Activity.RESULT_CANCELED. The extra is attached regardless.
		SettingActivity.this.setResult(0, i);

		// This calls finish directly instead of super.onBackPressed, right after setResult, so the
		// result is in place when the activity closes.
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This override is needed because BaseActivity's home handling would finish without
		// setting the same result.
		if (item.getItemId() == android.R.id.home) {
			Intent i = new Intent();
			i.putExtra("videomodle", (int) SharedPreferencesUtils.get(this, Entity.VIDEO_MODLE, 0));
			SettingActivity.this.setResult(0, i);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
