/*
 * Screen with one on/off toggle backed by a ten-character preference string stored under
 * NPPHOTO_MODLE. The toggle is loaded at creation, and taps change only the field and the
 * background. The value is written in onStop, so leaving the screen by any route saves it.
 */
package com.evnedor.voltcraftsnakecamera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.Utils.Entity;
import com.evnedor.voltcraftsnakecamera.Utils.SharedPreferencesUtils;

public class NpphotoSettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_swonoff;
	int sw_onoff = 0;
	private String reciveStyleSetting;
	private String timeStyleSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_npphotosetting);

		tv_swonoff = (TextView) findViewById(R.id.tv_swonoff);
		tv_swonoff.setOnClickListener(this);
		reciveStyleSetting = (String) SharedPreferencesUtils.get(this, Entity.NPPHOTO_MODLE, "0000200000");
		Log.i("reciveStyleSetting", reciveStyleSetting);
		// Only the first two characters are parsed. The default "0000200000" gives "00", which is
		// 0 (off). "0100200000" gives "01", which is 1 (on).
		sw_onoff = Integer.parseInt(reciveStyleSetting.substring(0, 2));
		if (sw_onoff == 0) {
			tv_swonoff.setBackgroundResource(R.drawable.app_ui_watermark_off);
		} else {
			tv_swonoff.setBackgroundResource(R.drawable.app_ui_watermark_on);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_swonoff:
			if (sw_onoff == 0) {
				sw_onoff = 1;
				tv_swonoff.setBackgroundResource(R.drawable.app_ui_watermark_on);
			} else {
				sw_onoff = 0;
				tv_swonoff.setBackgroundResource(R.drawable.app_ui_watermark_off);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// One of two fixed strings that differ only in the second character is written. Whatever
		// else was stored before is replaced.
		if (sw_onoff == 0) {
			timeStyleSetting = "0000200000";
		} else {
			timeStyleSetting = "0100200000";
		}
		SharedPreferencesUtils.put(this, Entity.NPPHOTO_MODLE, timeStyleSetting);
		super.onStop();
	}
}
