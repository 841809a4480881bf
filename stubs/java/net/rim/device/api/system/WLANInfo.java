/*
 * Compile-only stand-in for BlackBerry's device API class net.rim.device.api.system.WLANInfo,
 * which no registry serves. Not packaged in the MIDlet jar; off a BlackBerry the code never calls it.
 */
package net.rim.device.api.system;

public class WLANInfo {
	public static int getWLANState() {
		// Always 0 in this stub, unlike BlackBerry's WLANInfo, which reports the device's current
		// WLAN state.
		return 0;
	}
}
