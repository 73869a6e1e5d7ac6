/*
 * Stand-in for the outside USB camera library's device filter: reads the <usb-device> entries of
 * an xml resource and matches attached devices against them.
 */
package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public final class DeviceFilter {
	/** -1 matches anything */
	private final int mVendorId, mProductId, mClass, mSubclass, mProtocol;

	/**
	 * Only the five numeric attributes are read here; the library's filter, like Android's own USB
	 * device filter, also reads manufacturer-name, product-name and serial-number, which this stub
	 * ignores.
	 */
	private DeviceFilter(final XmlResourceParser parser) {
		mVendorId = attribute(parser, "vendor-id");
		mProductId = attribute(parser, "product-id");
		mClass = attribute(parser, "class");
		mSubclass = attribute(parser, "subclass");
		mProtocol = attribute(parser, "protocol");
	}

	private static int attribute(final XmlResourceParser parser, final String name) {
		final String value = parser.getAttributeValue(null, name);
		return value == null ? -1 : Integer.decode(value);
	}

	public static List<DeviceFilter> getDeviceFilters(final Context context, final int xmlId) {
		final List<DeviceFilter> filters = new ArrayList<>();
		try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
					filters.add(new DeviceFilter(parser));
				}
			}
		} catch (final Exception e) {
			throw new IllegalStateException("device filter " + xmlId + " cannot be read", e);
		}
		return filters;
	}

	/** the ids must match, and the class triple of the device or of one of its interfaces */
	public boolean matches(final UsbDevice device) {
		if ((mVendorId != -1 && device.getVendorId() != mVendorId)
				|| (mProductId != -1 && device.getProductId() != mProductId)) {
			return false;
		}
		if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
			return true;
		}
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			final UsbInterface intf = device.getInterface(i);
			if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
				return true;
			}
		}
		return false;
	}

	private boolean matches(final int clazz, final int subclass, final int protocol) {
		return (mClass == -1 || clazz == mClass) && (mSubclass == -1 || subclass == mSubclass)
				&& (mProtocol == -1 || protocol == mProtocol);
	}
}
