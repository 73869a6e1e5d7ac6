/*
 * Hosts two tabs that swap an image-list fragment and a video-list fragment into
 * R.id.filelistfrage, opening on the image tab. Each fragment reports through its DeleteInter
 * callback when it enters or leaves selection, and the activity answers by showing or hiding every
 * item of the options menu together. The int field type records which tab is active, so menu
 * actions and Back reach only the visible fragment. When the activity is destroyed, the shared
 * MyApplication.listBean is emptied.
 */
package com.evnedor.voltcraftsnakecamera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.Utils.MyApplication;
import com.evnedor.voltcraftsnakecamera.fragement.ImageListFragement;
import com.evnedor.voltcraftsnakecamera.fragement.VideoListFragement;

public class FileListActivity extends FragmentActivity implements View.OnClickListener {
	private TextView tab_image;
	private TextView tab_video;
	/**
	 * This is held from onCreateOptionsMenu so the fragment callbacks and Back can toggle its
	 * items. It is null until the framework creates the menu, which is why every use checks for
	 * null.
	 */
	private Menu deleteMenu;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ImageListFragement imageFragement;
	private VideoListFragement videoFragement;
	/** 1 = image tab, 2 = video tab */
	private int type = -1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(R.string.title_back));

		fragmentManager = getSupportFragmentManager();

		tab_image = (TextView) findViewById(R.id.tab_image);
		tab_video = (TextView) findViewById(R.id.tab_video);
		tab_image.setOnClickListener(this);
		tab_video.setOnClickListener(this);

		// The initial transaction shows the image fragment and wires its callback to the menu
		// toggles.
		fragmentTransaction = fragmentManager.beginTransaction();
		if (imageFragement == null) {
			imageFragement = new ImageListFragement();
			imageFragement.setDeleteInter(new ImageListFragement.DeleteInter() {

				@Override
				public void isShowMenu(boolean isShow) {
					if (isShow) {
						showEditMenu();
					} else {
						hiddenEditMenu();
					}
				}
			});
		}
		fragmentTransaction.replace(R.id.filelistfrage, imageFragement);

		fragmentTransaction.commit();

		// The image tab starts disabled, so tapping the already shown tab does not replace the
		// fragment. Setting type to 1 sends menu actions to the image fragment.
		tab_image.setEnabled(false);
		type = 1;
	}

	@Override
	public void onClick(View v) {
		// Each click opens a fresh transaction that is committed at the end. A click on any other
		// view commits an empty transaction.
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.tab_image:

			// Fragments are created on first selection and reused on later switches.
			if (imageFragement == null) {
				imageFragement = new ImageListFragement();
			}
			fragmentTransaction.replace(R.id.filelistfrage, imageFragement);
			tab_image.setTextColor(Color.BLUE);
			tab_image.setBackgroundColor(Color.WHITE);
			tab_video.setTextColor(Color.WHITE);
			tab_video.setBackgroundColor(Color.BLUE);

			tab_image.setEnabled(false);
			tab_video.setEnabled(true);
			type = 1;

			// The callback is assigned again on each switch, so the visible fragment always drives
			// the menu.
			imageFragement.setDeleteInter(new ImageListFragement.DeleteInter() {

				@Override
				public void isShowMenu(boolean isShow) {
					if (isShow) {
						showEditMenu();
					} else {
						hiddenEditMenu();
					}
				}
			});
			break;
		case R.id.tab_video:

			if (videoFragement == null) {
				videoFragement = new VideoListFragement();
			}
			fragmentTransaction.replace(R.id.filelistfrage, videoFragement);
			tab_image.setTextColor(Color.WHITE);
			tab_image.setBackgroundColor(Color.BLUE);
			tab_video.setTextColor(Color.BLUE);
			tab_video.setBackgroundColor(Color.WHITE);

			tab_image.setEnabled(true);
			tab_video.setEnabled(false);
			type = 2;

			// The video fragment accepts the same ImageListFragement.DeleteInter callback type as
			// the image fragment.
			videoFragement.setDeleteInter(new ImageListFragement.DeleteInter() {

				@Override
				public void isShowMenu(boolean isShow) {
					if (isShow) {
						showEditMenu();
					} else {
						hiddenEditMenu();
					}
				}
			});
			break;
		default:
			break;
		}

		fragmentTransaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_deleteall:
			// Only the fragment matching type receives deleteAll. For example, with type 2 only
			// videoFragement.deleteAll runs.
			if (type == 1 && imageFragement != null) {
				imageFragement.deleteAll();
			}
			if (type == 2 && videoFragement != null) {
				videoFragement.deleteAll();
			}
			return true;
		case R.id.action_cancle:
			if (type == 1 && imageFragement != null) {
				imageFragement.cancleSelect();
			}
			if (type == 2 && videoFragement != null) {
				videoFragement.cancleSelect();
			}
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Entries left in the shared static list are dropped when this screen is destroyed.
		if (MyApplication.listBean != null) {
			MyApplication.listBean.clear();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		deleteMenu = menu;
		getMenuInflater().inflate(R.menu.deleteall, menu);
		// The menu is inflated hidden and appears only after a fragment reports isShow true.
		hiddenEditMenu();
		return super.onCreateOptionsMenu(menu);
	}

	private void hiddenEditMenu() {
		if (deleteMenu != null) {
			// Every item has its visibility and enabled state set together, so item 0 reflects the
			// whole menu.
			for (int i = 0; i < deleteMenu.size(); i++) {
				deleteMenu.getItem(i).setVisible(false);
				deleteMenu.getItem(i).setEnabled(false);
			}
		}
	}

	private void showEditMenu() {
		if (deleteMenu != null) {
			for (int i = 0; i < deleteMenu.size(); i++) {
				deleteMenu.getItem(i).setVisible(true);
				deleteMenu.getItem(i).setEnabled(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Item 0 stands for the whole menu, since all items are toggled together. While it is
		// visible, Back cancels the selection instead of closing the screen. Before the menu
		// exists, Back closes the screen.
		if (deleteMenu == null) {
			finish();
			return;
		}
		if (deleteMenu.getItem(0) != null) {
			if (deleteMenu.getItem(0).isVisible()) {
				if (imageFragement != null && type == 1) {
					imageFragement.cancleSelect();
				}
				if (videoFragement != null && type == 2) {
					videoFragement.cancleSelect();
				}
				hiddenEditMenu();
			} else {
				finish();
			}
		}

	}

}
