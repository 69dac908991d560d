/*
 * Out-parameter passed to getTopContainerList_jni: a total alongside a path array.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DmsContatinerList {
	public int total;
	public String[] path;
}
