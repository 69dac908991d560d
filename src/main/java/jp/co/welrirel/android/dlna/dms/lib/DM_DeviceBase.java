/*
 * Minimal device record: an int id, an IP address held in a long, and a friendly name.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_DeviceBase {
	public int id;
	public long ipAddress;
	public String friendlyName;
}
