/*
 * Base screen that puts an up arrow titled with the back string in the action bar and closes
 * itself when that arrow is tapped. Subclasses get this by calling super.onCreate before they set
 * their own layout.
 */
package com.evnedor.voltcraftsnakecamera;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before subclasses call setContentView, so the action bar is set up first.
		setBackTitle();
	}

	private void setBackTitle(boolean isShow, String title) {
		getActionBar().setDisplayHomeAsUpEnabled(isShow);
		getActionBar().setTitle(title);
	}

	private void setBackTitle() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(R.string.title_back));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
