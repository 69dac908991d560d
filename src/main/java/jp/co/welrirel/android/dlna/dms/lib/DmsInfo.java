/*
 * Device description strings given to Dms.open, which passes the object and the DBReflesh flag
 * straight to open_jni.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DmsInfo
{
	public String devName;
	public String friendlyName;
	public String encoding;
	public String manufacturer;
	public String manufacturerUrl;
	public String modelDescription;
	public String modelName;
	public String modelNumber;
	public String modelUrl;
	public String serialNumber;
	public String iconUri;
}
