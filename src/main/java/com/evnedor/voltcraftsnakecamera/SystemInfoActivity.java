/*
 * Shows the device model, manufacturer and Android release, each appended to a label string from
 * resources.
 */
package com.evnedor.voltcraftsnakecamera;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

public class SystemInfoActivity extends BaseActivity {
	private TextView tv_camera_name;
	private TextView tv_model;
	private TextView tv_pingpai;
	private TextView tv_adversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systeminfo);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_pingpai = (TextView) findViewById(R.id.tv_pingpai);
		tv_adversion = (TextView) findViewById(R.id.tv_adversion);
		tv_camera_name = (TextView) findViewById(R.id.tv_camera_name);
		// The label and the value are joined with no separator, so any spacing must come from the
		// string resource.
		tv_model.setText(getString(R.string.ly_system_model) + android.os.Build.MODEL);
		tv_pingpai.setText(getString(R.string.ly_system_pingpai) + android.os.Build.MANUFACTURER);
		tv_adversion.setText(getString(R.string.ly_system_adversion) + Build.VERSION.RELEASE);
	}
}
