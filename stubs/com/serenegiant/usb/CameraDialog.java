/*
 * Stand-in for the outside USB camera library's device dialog: only the interface that
 * MainActivity implements.
 */
package com.serenegiant.usb;

public class CameraDialog {
	public interface CameraDialogParent {
		USBMonitor getUSBMonitor();

		void onDialogResult(boolean canceled);
	}
}
