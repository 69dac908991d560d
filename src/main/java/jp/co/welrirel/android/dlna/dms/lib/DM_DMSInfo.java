/*
 * Extends the device info with content-type codes, search and sort capability lists, and an int
 * update ID.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_DMSInfo extends DM_DeviceInfo {
	public int[] ctypes;
	public String[] searchCapabilities;
	public String[] sortCapabilities;
	public int systemUpdateID;
}
