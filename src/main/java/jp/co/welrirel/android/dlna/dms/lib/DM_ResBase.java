/*
 * Common fields of a resource entry: URIs, location, content type, size, and resType, an int for
 * the resource kind.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_ResBase {
	/**
	 * Like the codes in DM_Object, these are per-instance finals rather than statics.
	 */
	public final int RES_DM_ResVideo			= 0x01;
	public final int RES_DM_ResAudio			= 0x02;
	public final int RES_DM_ResImage			= 0x03;
	public final int RES_DM_ResBase				= 0x00;
	public int resType;
	public String uri;
	public String importUri;
	public boolean converted;
	public String location;
	public int contentType;
	public String contentTypeString;
	public long size;
}
