/*
 * Stand-in for the outside USB camera library's device monitor, over Android's UsbManager:
 * reports attached and detached devices, asks for permission and opens the device once it is
 * granted.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class USBMonitor {
	private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

	public interface OnDeviceConnectListener {
		void onAttach(UsbDevice device);

		void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

		void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

		void onDettach(UsbDevice device);

		void onCancel(UsbDevice device);
	}

	/** an opened device */
	public static final class UsbControlBlock {
		private final UsbDevice mDevice;
		private final UsbDeviceConnection mConnection;

		private UsbControlBlock(final UsbDevice device, final UsbDeviceConnection connection) {
			mDevice = device;
			mConnection = connection;
		}

		public UsbDevice getDevice() {
			return mDevice;
		}

		public void close() {
			mConnection.close();
		}
	}

	private final Context mContext;
	private final UsbManager mUsbManager;
	private final OnDeviceConnectListener mListener;
	private final Map<UsbDevice, UsbControlBlock> mCtrlBlocks = new HashMap<>();
	private PendingIntent mPermissionIntent;

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (device == null) {
				return;
			}
			final String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					connect(device);
				} else {
					mListener.onCancel(device);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				mListener.onAttach(device);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				final UsbControlBlock ctrlBlock = mCtrlBlocks.remove(device);
				if (ctrlBlock != null) {
					mListener.onDisconnect(device, ctrlBlock);
					ctrlBlock.close();
				}
				mListener.onDettach(device);
			}
		}
	};

	public USBMonitor(final Context context, final OnDeviceConnectListener listener) {
		mContext = context;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mListener = listener;
	}

	/** starts listening, then reports each device that is already attached */
	public synchronized void register() {
		if (mPermissionIntent != null) {
			return;
		}
		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
				new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
		final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
			mListener.onAttach(device);
		}
	}

	public synchronized void unregister() {
		if (mPermissionIntent != null) {
			mContext.unregisterReceiver(mUsbReceiver);
			mPermissionIntent = null;
		}
	}

	/** unregisters and closes every opened device */
	public synchronized void destroy() {
		unregister();
		for (final UsbControlBlock ctrlBlock : mCtrlBlocks.values()) {
			ctrlBlock.close();
		}
		mCtrlBlocks.clear();
	}

	public List<UsbDevice> getDeviceList(final DeviceFilter filter) {
		final List<UsbDevice> devices = new ArrayList<>();
		for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
			if (filter.matches(device)) {
				devices.add(device);
			}
		}
		return devices;
	}

	/** connects at once when the permission is held, else asks for it */
	public synchronized void requestPermission(final UsbDevice device) {
		if (mUsbManager.hasPermission(device)) {
			connect(device);
		} else if (mPermissionIntent != null) {
			mUsbManager.requestPermission(device, mPermissionIntent);
		}
	}

	/**
	 * This stub calls onConnect at once on the calling thread, which is the main thread when the
	 * permission broadcast arrives. The library instead posts the connection step to its own
	 * worker thread before it calls the listener.
	 */
	private synchronized void connect(final UsbDevice device) {
		UsbControlBlock ctrlBlock = mCtrlBlocks.get(device);
		final boolean createNew = ctrlBlock == null;
		if (createNew) {
			final UsbDeviceConnection connection = mUsbManager.openDevice(device);
			if (connection == null) {
				mListener.onCancel(device);
				return;
			}
			ctrlBlock = new UsbControlBlock(device, connection);
			mCtrlBlocks.put(device, ctrlBlock);
		}
		mListener.onConnect(device, ctrlBlock, createNew);
	}
}
