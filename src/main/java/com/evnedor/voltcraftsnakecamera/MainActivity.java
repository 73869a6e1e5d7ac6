/*
 * Shows a live preview from a USB camera on a texture view, lets the user rotate and mirror that
 * view, save PNG stills to DCIM, record video, and open the settings and file-list screens.
 * onCreate binds the views and builds a 640x480 UVCCameraHandler and a USBMonitor. The connect
 * button or an attach event while isAutoConnect is set asks for USB permission, and the monitor's
 * onConnect then opens the handler and starts the preview on the view's SurfaceTexture. onStart
 * registers the monitor and starts the clock, while onStop closes the camera and unregisters the
 * monitor. The rotation flags, the recording timer and isAutoConnect are shared between the click
 * listener, the USB callbacks and the lifecycle methods.
 */
package com.evnedor.voltcraftsnakecamera;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.voltcraftsnakecamera.Utils.Entity;
import com.evnedor.voltcraftsnakecamera.Utils.SharedPreferencesUtils;
import com.serenegiant.common.BaseActivity;
import com.serenegiant.encoder.MediaMuxerWrapper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.CameraViewInterface;
import com.serenegiant.widget.UVCCameraTextureView;

public final class MainActivity extends BaseActivity implements CameraDialog.CameraDialogParent {

	private static final boolean DEBUG = true;	// TODO set false on release

	private static final String TAG = "MainActivity";

	/**
	 * Only the first entry, 1f, is passed to createHandler in onCreate.
	 */
	private static final float[] BANDWIDTH_FACTORS = { 1f, 0.5f};

	private View rl_ratation_bg;
	private View ll_item_fliplist;
	private Button bt_flipr,bt_flipl,bt_flip180,bt_flipud,bt_fliplr;
	
	private Button bt_setting,bt_select_type,bt_function,bt_filelist,bt_connectdevices,bt_bmphoto,bt_flip;
	private TextView tv_recordtime;
	private TextView tv_showTime;
	/**
	 * Message codes handled by the handler callback below: one refreshes the clock text, the other
	 * clears the double-back exit flag.
	 */
	private final int SHOW_NOW_TIME_MSG = 1;
	private final int ISEXIT_MSG = 2;
	/**
	 * When true, onAttach requests permission for any attached device. It is set by the connect
	 * button and by every onStart after the first, and cleared in onDisconnect.
	 */
	private boolean isAutoConnect = false;
	/**
	 * Stays false until the first onStart, so the first start does not auto-connect but later
	 * starts do.
	 */
	private boolean isFirstAddActivity = false;
	
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private PendingIntent mPermissionIntent;
	// for accessing USB and USB camera
	private USBMonitor mUSBMonitor;
	private UsbManager mUsbManager;
	
	/**
	 * True means the function button takes stills; false means it starts and stops recording.
	 */
	private boolean isShowPhoto=true;
	private boolean isUpDown=false;
	private boolean isLeftRight=false;
	/**
	 * Rotation the view had in onCreate; resetRotation returns the view to it.
	 */
	private float flip_first = 0;
	/**
	 * Accumulated rotation in degrees, never wrapped, e.g. two bt_flipr clicks from 0 give 180,
	 * then one bt_flipl gives 90.
	 */
	private float flip_lr = 0;
	/**
	 * Makes bt_flip180 alternate between adding and taking away 180 degrees, so every second press
	 * undoes the first.
	 */
	boolean isFlip180 = false;
	
	
	
    private UsbEndpoint epOut = null;
    private UsbEndpoint epIn  = null;
    private byte[] Sendbytes;
	/**
	 * Loaded from preferences in onStart, with a default when unset, and handed unchanged to
	 * captureStill.
	 */
	private String reciveStyleSetting;
	private int videomode_first;
	private byte[] Receiveytes;
	/**
	 * Seconds recorded so far, advanced by record_thread and zeroed when recording stops or the
	 * device disconnects.
	 */
	private int record_time = 0;
	
	private boolean isReconed = false;




	private TextView tv_background;
	private TextView tv_showdefaultconnect;
	// for open&start / stop&close camera preview
	private CameraViewInterface mUVCCameraViewL;
	private UVCCameraHandler mHandlerL;
	private Surface mLeftPreviewSurface;
	/**
	 * Built while the activity is constructed, so it runs on the main looper and its callbacks may
	 * touch views. Returning false lets the Handler's own handleMessage run after the callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NOW_TIME_MSG:
				long sysTime = System.currentTimeMillis();
				// "hh" gives 12-hour time without an AM/PM marker.
				CharSequence sysTimeStr = DateFormat.format("hh:mm", sysTime);
				tv_showTime.setText(sysTimeStr);
				break;
			case ISEXIT_MSG:
				// Runs 2 s after the first back press, so a second press after that shows the
				// toast again instead of finishing.
				isExit = false;
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Static, so the flag is shared by every instance of this activity.
	 */
	private static boolean isExit = false;
	/**
	 * Reposts itself every 1000 ms while recording. It is null when no recording is running.
	 */
	private Runnable record_thread;
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_connectdevices:
					// If the camera is closed, asks permission for the first device matching the
					// first filter in device_filter, and once permission is granted the monitor
					// reports the device to onConnect. If the camera is open, the button closes it
					// instead.
					if (mHandlerL != null) {
						if (!mHandlerL.isOpened()) {
							if(DeviceFilter.getDeviceFilters(MainActivity.this, R.xml.device_filter)!=null&&
									DeviceFilter.getDeviceFilters(MainActivity.this, R.xml.device_filter).size()>0){
								if(mUSBMonitor.getDeviceList(DeviceFilter.getDeviceFilters(MainActivity.this, R.xml.device_filter).get(0)).size()>0){
									UsbDevice usbDevice=mUSBMonitor.getDeviceList(DeviceFilter.getDeviceFilters(MainActivity.this, R.xml.device_filter).get(0)).get(0);
									mUSBMonitor.requestPermission(usbDevice);
									// Lets a later detach and re-attach reconnect without another
									// button press.
									isAutoConnect = true;
								}else{
									Toast.makeText(MainActivity.this, "没有设备！", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(MainActivity.this, "没有设备！", Toast.LENGTH_SHORT).show();
							}
						} else {
							mHandlerL.close();
						}
					}
				break;
			case R.id.bt_flip:
				// The block background is drawn only while the flip list is visible.
				if(ll_item_fliplist.getVisibility() == View.INVISIBLE){
					ll_item_fliplist.setVisibility(View.VISIBLE);
					rl_ratation_bg.setBackgroundResource(R.drawable.app_ui_main_block1);
				}else{
					ll_item_fliplist.setVisibility(View.INVISIBLE);
					rl_ratation_bg.setBackgroundResource(0);
				}

				break;
			case R.id.bt_flipr:
				// 顺时针旋转90度
				flip_lr += 90;
				((UVCCameraTextureView) mUVCCameraViewL).setRotation(flip_lr);
				break;
			case R.id.bt_flipl:
				// 逆时针旋转90度
				flip_lr -= 90;
				((UVCCameraTextureView) mUVCCameraViewL).setRotation(flip_lr);
				break;
			case R.id.bt_flip180:
				// 顺时针旋转180度
				if(!isFlip180){
					isFlip180 = true;
					// E.g. from flip_lr 90 a first press gives 270 and a second press returns to
					// 90.
					flip_lr += 180;
				}else{
					isFlip180 = false;
					flip_lr -= 180;
				}
				((UVCCameraTextureView) mUVCCameraViewL).setRotation(flip_lr);
				break;
			case R.id.bt_flipud:
				// 上下翻转
				if(isUpDown){
					isUpDown = false;
					((UVCCameraTextureView) mUVCCameraViewL).setScaleY(1f);// 再次点击恢复垂直
				}else{
					isUpDown = true;
					((UVCCameraTextureView) mUVCCameraViewL).setScaleY(-1f);// 设置垂直
				}
				break;
			case R.id.bt_fliplr:
				// 左右翻转
				if(isLeftRight){
					isLeftRight = false;
					((UVCCameraTextureView) mUVCCameraViewL).setScaleX(1f);// 再次点击恢复水平
				}else{
					isLeftRight = true;
					((UVCCameraTextureView) mUVCCameraViewL).setScaleX(-1f);// 设置水平
				}
				break;
			case R.id.bt_setting:
				Intent settingIntent = new Intent();
				settingIntent.setClass(MainActivity.this, SettingActivity.class);
				// Request code 1 matches the check in onActivityResult.
				startActivityForResult(settingIntent, 1);
				break;
			case R.id.bt_select_photo_record:
				// Entering video mode clears all rotation and mirroring and hides the flip
				// controls. Returning to photo mode shows them again, with the list still hidden.
				if(isShowPhoto){
					bt_function.setBackgroundResource(R.drawable.videoclick);
					bt_select_type.setBackgroundResource(R.drawable.photochange);
					isShowPhoto = false;
					resetRotation();
					rl_ratation_bg.setVisibility(View.INVISIBLE);
					ll_item_fliplist.setVisibility(View.INVISIBLE);
					rl_ratation_bg.setBackgroundResource(0);
				}else {
					bt_function.setBackgroundResource(R.drawable.photoclick);
					bt_select_type.setBackgroundResource(R.drawable.videochange);
					isShowPhoto = true;
					rl_ratation_bg.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.bt_filelist:
				// The file list opens only with write-external-storage permission.
				if(checkPermissionWriteExternalStorage()){
					Intent intent=new Intent();
					intent.setClass(MainActivity.this, FileListActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(MainActivity.this, R.string.main_play_toastpremisssd, Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.bt_bmphoto:
				// This button is visible only while recording, so it takes a still without
				// stopping the video. Capture is handed to queueEvent with no delay.
				if(checkPermissionWriteExternalStorage() && checkPermissionAudio()){
					queueEvent(new Runnable() {
						@Override
						public void run() {
							mHandlerL.captureStill(MediaMuxerWrapper.getCaptureFile(Environment.DIRECTORY_DCIM, ".png").toString(),
									reciveStyleSetting);
							Toast.makeText(MainActivity.this, R.string.main_play_toast6, Toast.LENGTH_SHORT).show();
						}
					}, 0);
					
				}else{
					Toast.makeText(MainActivity.this, R.string.main_play_toast5, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bt_function:
				// Does nothing until a camera is open.
				if(mHandlerL == null || !mHandlerL.isOpened()){
					return;
				}
				if(checkPermissionWriteExternalStorage() && checkPermissionAudio()){
					if(!isShowPhoto){
						// The handler's recording state decides whether this press starts or stops
						// recording.
						if (!mHandlerL.isRecording()) {
							mHandlerL.startRecording();
							// While recording, settings, connect, file list and mode switch are
							// hidden, and the still button and timer are shown.
							bt_setting.setVisibility(View.INVISIBLE);
							bt_connectdevices.setVisibility(View.INVISIBLE);
							bt_filelist.setVisibility(View.INVISIBLE);
							bt_select_type.setVisibility(View.INVISIBLE);
							bt_bmphoto.setVisibility(View.VISIBLE);
							bt_function.setBackgroundResource(R.drawable.videorecording);
							tv_recordtime.setVisibility(View.VISIBLE);
							// The first run happens at once through handler.post, so the timer
							// reads "00:01" when recording starts, then rises by one each second.
							record_thread = new Runnable() {
								
								@Override
								public void run() {
									record_time++;
									tv_recordtime.setText(secToTime(record_time));
									handler.postDelayed(record_thread, 1000);
								}
							};
							handler.post(record_thread);
							Toast.makeText(MainActivity.this, getString(R.string.main_play_toast2), Toast.LENGTH_SHORT).show();
						}else{
							mHandlerL.stopRecording();
							if(record_thread != null){
								// Callbacks are removed before the field is nulled, because the
								// runnable reposts itself through record_thread.
								handler.removeCallbacks(record_thread);
								record_thread = null;
							}
							bt_setting.setVisibility(View.VISIBLE);
							bt_connectdevices.setVisibility(View.VISIBLE);
							bt_filelist.setVisibility(View.VISIBLE);
							bt_select_type.setVisibility(View.VISIBLE);
							bt_bmphoto.setVisibility(View.INVISIBLE);
							bt_function.setBackgroundResource(R.drawable.videoclick);
							tv_recordtime.setVisibility(View.INVISIBLE);
							record_time = 0;
							Toast.makeText(MainActivity.this, R.string.main_play_toast3, Toast.LENGTH_SHORT).show();
						}	
					}else{
						// In photo mode the function button queues a PNG capture to DCIM, as the
						// still button does.
						if(checkPermissionWriteExternalStorage() && checkPermissionAudio()){
							queueEvent(new Runnable() {
								@Override
								public void run() {
									mHandlerL.captureStill(MediaMuxerWrapper.getCaptureFile(Environment.DIRECTORY_DCIM, ".png").toString(),
											reciveStyleSetting);
									Toast.makeText(MainActivity.this, R.string.main_play_toast6, Toast.LENGTH_SHORT).show();
								}
							}, 0);					
						}else{
							Toast.makeText(MainActivity.this, R.string.main_play_toast5, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(MainActivity.this, R.string.main_play_toast5, Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		rl_ratation_bg = findViewById(R.id.rl_ratation_bg);
		ll_item_fliplist = findViewById(R.id.ll_item_fliplist);
		bt_flipr = (Button) findViewById(R.id.bt_flipr);
		bt_flipl = (Button) findViewById(R.id.bt_flipl);
		bt_flip180 = (Button) findViewById(R.id.bt_flip180);
		bt_flipud = (Button) findViewById(R.id.bt_flipud);
		bt_fliplr = (Button) findViewById(R.id.bt_fliplr);
		bt_flipr.setOnClickListener(mOnClickListener);
		bt_flipl.setOnClickListener(mOnClickListener);
		bt_flip180.setOnClickListener(mOnClickListener);
		bt_flipud.setOnClickListener(mOnClickListener);
		bt_fliplr.setOnClickListener(mOnClickListener);
		bt_setting = (Button) findViewById(R.id.bt_setting);
		bt_select_type = (Button) findViewById(R.id.bt_select_photo_record);
		bt_function = (Button) findViewById(R.id.bt_function);
		bt_filelist = (Button) findViewById(R.id.bt_filelist);
		bt_connectdevices=(Button) findViewById(R.id.bt_connectdevices);
		tv_recordtime=(TextView) findViewById(R.id.tv_recordtime);
		tv_showTime=(TextView) findViewById(R.id.tv_showTime);
		bt_flip=(Button) findViewById(R.id.bt_flip);
		
		bt_setting.setOnClickListener(mOnClickListener);
		bt_select_type.setOnClickListener(mOnClickListener);
		bt_function.setOnClickListener(mOnClickListener);
		bt_filelist.setOnClickListener(mOnClickListener);
		bt_connectdevices.setOnClickListener(mOnClickListener);
		tv_recordtime.setOnClickListener(mOnClickListener);
		bt_flip.setOnClickListener(mOnClickListener);
		
		bt_bmphoto=(Button) findViewById(R.id.bt_bmphoto);
		bt_bmphoto.setOnClickListener(mOnClickListener);
		
		isShowPhoto = true;
			
			
		tv_background=(TextView) findViewById(R.id.tv_background);
		tv_showdefaultconnect=(TextView)findViewById(R.id.tv_showdefaultconnect);
		mUVCCameraViewL = (CameraViewInterface)findViewById(R.id.camera_view_L);
		// Stored video mode: 0 sets a 4:3 aspect ratio, 1 passes 0f, and any other value leaves
		// the aspect ratio untouched.
		videomode_first = (Integer) SharedPreferencesUtils.get(this, Entity.VIDEO_MODLE, 0);
		((UVCCameraTextureView) mUVCCameraViewL).setOnClickListener(mOnClickListener);
		mHandlerL = UVCCameraHandler.createHandler(this, mUVCCameraViewL, 640, 480, BANDWIDTH_FACTORS[0]);

	    // The monitor is only created here; onStart registers it.
	    mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
	    
	    // Read after the layout is inflated, so this is the rotation the view starts with.
	    flip_first = ((UVCCameraTextureView)mUVCCameraViewL).getRotation();
	    if(videomode_first == 0){
			mUVCCameraViewL.setAspectRatio(4/3f);
		}else if(videomode_first == 1){
			mUVCCameraViewL.setAspectRatio(0f);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		showSysTime();
		// The first call only marks the activity as started; later calls, e.g. after returning
		// from settings, turn on auto-connect so onAttach requests permission.
		if(isFirstAddActivity){
			isAutoConnect = true;
		}
		if(!isFirstAddActivity){
			isFirstAddActivity = true;
		}
		mUSBMonitor.register();
		if (mUVCCameraViewL != null) {
			mUVCCameraViewL.onResume();
		}
		// Reloaded on each start so a value changed in SettingActivity applies to the next
		// capture.
		reciveStyleSetting = (String) SharedPreferencesUtils.get(this, Entity.NPPHOTO_MODLE, "0000200000");
	}

	@Override
	protected void onStop() {
		// Each onStart posts a fresh clock chain through showSysTime, so removing it here keeps
		// only one chain running.
		if(get_nowtime_thread != null){
			handler.removeCallbacks(get_nowtime_thread);
		}
		// The camera is released while the activity is hidden; with isAutoConnect set by the next
		// onStart, an attach event can reconnect it.
		mHandlerL.close();
		if (mUVCCameraViewL != null)
			mUVCCameraViewL.onPause();
		mUSBMonitor.unregister();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Only drops the reference; the camera was already closed in onStop.
		if (mHandlerL != null) {
			mHandlerL = null;
		}
		if (mUSBMonitor != null) {
			mUSBMonitor.destroy();
			mUSBMonitor = null;
		}
		mUVCCameraViewL = null;
		super.onDestroy();
	}

	/**
	 * to access from CameraDialog
	 */
	@Override
	public USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}

	@Override
	public void onDialogResult(boolean canceled) {
		// Only a cancelled dialog is handled.
		if (canceled) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setCameraButton();
				}
			}, 0);
		}
	}

	private void setCameraButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		},0);
	}

	private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
		@Override
		public void onAttach(final UsbDevice device) {
			if (DEBUG) {
				Log.v(TAG, "onAttach:" + device);
			}
			// Without auto-connect, the user has to press the connect button.
			if(isAutoConnect){
				
				mUSBMonitor.requestPermission(device);
			}
		}

		@Override
		public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
			if (DEBUG)
				Log.v(TAG, "onConnect:" + device);
				
			// Opens the camera only if it is not already open, and builds the preview Surface from
			// the view's SurfaceTexture.
			if (!mHandlerL.isOpened()) {
				mHandlerL.open(ctrlBlock);
				final SurfaceTexture st = mUVCCameraViewL.getSurfaceTexture();
				mHandlerL.startPreview(new Surface(st));

			}
				// The placeholder views are hidden through runOnUiThread, so the view changes run
				// on the UI thread whatever thread delivers the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(tv_showdefaultconnect.getVisibility()== View.VISIBLE ||tv_background.getVisibility() == View.VISIBLE){
							tv_showdefaultconnect.setVisibility(View.GONE);
							tv_background.setVisibility(View.GONE);
						}
					}
				});

		}

		@Override
		public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
			if (DEBUG)
				Log.v(TAG, "onDisconnect:" + device);
			// The next attach does not request permission until the user connects again or the
			// activity restarts.
			isAutoConnect = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If a recording timer exists, it is stopped and the non-recording layout is
					// restored.
					if(record_thread != null){
						handler.removeCallbacks(record_thread);
						bt_function.setBackgroundResource(R.drawable.videoclick);
						resetDefaufLayout();
					}
					// Brings back the "not connected" placeholder views.
					if(tv_showdefaultconnect.getVisibility() == View.GONE ||tv_background.getVisibility() == View.GONE){
						tv_showdefaultconnect.setVisibility(View.VISIBLE);
						tv_background.setVisibility(View.VISIBLE);
					}
				}
			});
			// Closes the camera only if the handler is bound to the device that disconnected.
			if (mHandlerL != null && mHandlerL.isEqual(device)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mHandlerL.close(); // 设置相机断开连接
						if (mLeftPreviewSurface != null) {
							mLeftPreviewSurface.release();
							mLeftPreviewSurface = null;
						}
						setCameraButton();
					}}, 0);
			}
		}

		@Override
		public void onDettach(final UsbDevice device) {
			if (DEBUG)
				Log.v(TAG, "onDettach:" + device);
			// Detaching shows a toast and closes the camera.
			Toast.makeText(MainActivity.this, getString(R.string.main_play_toast4), Toast.LENGTH_SHORT).show();
			mHandlerL.close();

		}

		@Override
		public void onCancel(final UsbDevice device) {
			Log.v(TAG, "onCancel:");
		}
	};
	/**
	 * Posts a clock update and reschedules itself every 5000 ms. showSysTime starts it in onStart
	 * and onStop removes it.
	 */
	Runnable get_nowtime_thread = new Runnable() {
		
		@Override
		public void run() {
			handler.sendEmptyMessage(SHOW_NOW_TIME_MSG);
			handler.postDelayed(get_nowtime_thread, 5000);
		}
	};
	/**
	 * Gives MM:SS under an hour and HH:MM:SS from one hour on. E.g. 75 gives "01:15", and 3725
	 * gives minute 62, hour 1, minute 2, second 3725-3600-120=5, so "01:02:05". Zero or less gives
	 * "00:00", and 360000 or more (hour over 99) gives "99:59:59".
	 */
	public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99){
                	timeStr = "99:59:59";
                }else{
                	minute = minute % 60;
                    second = time - hour * 3600 - minute * 60;
                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"+ unitFormat(second);
                }
                
            }
        }
        return timeStr;
    }
 
    /**
     * Pads 0 to 9 to two digits, e.g. 7 gives "07". Negative values and values of 10 or more are
     * left as they are, e.g. 123 gives "123".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)//显示2位
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }


    private void showSysTime() {
         // Runs the clock runnable at once, which then repeats every 5 s.
         handler.post(get_nowtime_thread);
     }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only request code 1 with resultCode 0, which equals Activity.RESULT_CANCELED,
		// and non-null data. A missing "videomodle" extra gives -1, which matches neither branch.
		if(1 == requestCode && resultCode==0 &&data!=null){
			int videoMode = data.getIntExtra("videomodle", -1);
			// A changed mode sets the new aspect ratio and clears rotation and mirroring, as in
			// onCreate.
			if(videomode_first != videoMode){
				if(videoMode == 0){
					videomode_first = 0;
					mUVCCameraViewL.setAspectRatio(4/3f);
					resetRotation();
				}else if(videoMode == 1){
					videomode_first = 1;
					mUVCCameraViewL.setAspectRatio(0f);
					resetRotation();
				}
			}
		}
	}

	/**
	 * Restores the starting rotation and unmirrors both axes, keeping flip_lr and the flags in
	 * step with the view.
	 */
	private void resetRotation() {
		flip_lr = flip_first;
		if(mUVCCameraViewL != null){
			((UVCCameraTextureView)mUVCCameraViewL).setRotation(flip_first);
		}
		if(mUVCCameraViewL != null){
			((UVCCameraTextureView)mUVCCameraViewL).setScaleX(1);
		}
		if(mUVCCameraViewL != null){
			((UVCCameraTextureView)mUVCCameraViewL).setScaleY(1);
		}
		isLeftRight=false;
		isUpDown=false;
	}

	/**
	 * Restores the non-recording button layout and zeros the counter. Callers set the function
	 * button background themselves.
	 */
	private void resetDefaufLayout() {
		bt_setting.setVisibility(View.VISIBLE);
		bt_connectdevices.setVisibility(View.VISIBLE);
		bt_filelist.setVisibility(View.VISIBLE);
		bt_select_type.setVisibility(View.VISIBLE);
		tv_recordtime.setVisibility(View.INVISIBLE);
		record_time = 0;
		bt_bmphoto.setVisibility(View.INVISIBLE);
	}
	
	
	
	/**
	 * 退出时细节处理
	 */
	public void exit() {
		// A first back press shows a toast and schedules ISEXIT_MSG in 2000 ms. A second press
		// before that calls finish.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					getString(R.string.main_play_toast7exit),
					Toast.LENGTH_SHORT).show();
			// 利用handler延时发送更改状态信息
			handler.sendEmptyMessageDelayed(ISEXIT_MSG, 2000);
		} else {
				finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // super.onKeyDown is not called, so back presses are handled only by exit().
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
		 	exit();
		 }
		return false;
	}
	 //字节数组转16进制字符串 
    public String printHexString( byte[] b) {  
    	String result =  "" ;  
        for (int i= 0 ; i < b.length; i++) {     
          String hex = Integer.toHexString(b[ i] & 0xFF);   
          if (hex.length() ==  1 ) {  
           hex =  '0' + hex;  
          }  
          result += hex;  
       }  
    	return result;  
   }
    
    private void findIntfAndEpt(UsbDevice mUsbDevice) {
    	 if( mUsbDevice== null)
         {
           Log.i(TAG, "没有找到设备");
           return;
         }

         UsbInterface mInterface = null;
         // only the first interface is used
         for ( int i= 0 ; i < mUsbDevice.getInterfaceCount(); i++) {
         
           UsbInterface ifx = mUsbDevice.getInterface(i);
           Log.d(TAG, i + " " + ifx);
           mInterface = ifx;    
           break;
         }

         UsbManager usbMgr = (UsbManager) getSystemService(Context.USB_SERVICE);
         if( mInterface!= null)
         {
           // The device is opened only if USB permission was already granted, and nothing is
           // requested here.
           if(usbMgr.hasPermission(mUsbDevice))
           {
             UsbDeviceConnection connection = usbMgr.openDevice(mUsbDevice);
             if( connection!= null)
             {
               // Passing true forces the claim, detaching a kernel driver bound to the interface.
               // If the claim fails, the connection is closed.
               if(connection.claimInterface(mInterface, true))
               {
                 Log.i(TAG, "找到接口");
                 getEndpoint(connection, mInterface);
               }
               else
               {
                 connection.close();
               }
             }
           }
           else
           {
             Log.i(TAG, "没有权限");
           }
         }
         else
         {
           Log.i(TAG, "没有找到接口");
         }
    }
    /**
     * Endpoints are picked by index, 1 as epOut and 0 as epIn, not by their reported direction.
     */
    private void getEndpoint(UsbDeviceConnection connection, UsbInterface intf)
    {
      if(intf.getEndpoint( 1) != null)
        epOut = intf.getEndpoint(1);
      
      if(intf.getEndpoint( 0) != null)
        epIn = intf.getEndpoint(0);
    }
    public void DisplayToast(CharSequence str)
    {
      // A long toast placed at the top of the screen, offset 200 pixels down.
      Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.TOP, 0, 200);
      toast.show();
    }
    
}
