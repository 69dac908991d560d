/*
 * An int handle and an int size, the same pair that DmpListener.onUpOpenContent receives.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_UploadInfo {
	public int handle;
	public int size;
}
