/*
 * Out-parameter for getContentProfile_jni, with the same total-plus-path-array shape as
 * DmsContatinerList.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DmsContentProfile {
	public int total;
	public String[] path;
}
