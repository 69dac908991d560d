/*
 * Holds two int counts and an array of DM_DeviceBase entries.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_DmsList {
	public int total;
	public int count;
	public DM_DeviceBase dmss[];
}
