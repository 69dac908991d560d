/*
 * Extends DM_DeviceBase with a validity flag, identity and model strings, DLNA capability and
 * version strings, and six DM_ResImage icon slots, split into JPEG and PNG and into small, large
 * and other.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_DeviceInfo extends DM_DeviceBase {
	public boolean isValid;
	public String udn;
	public String presentationURL;
	public String manufacturerName;
	public String manufacturerURL;
	public String modelName;
	public String modelDescription;
	public String modelNo;
	public String dlnaCap;
	public String dlnaVersion;
	public DM_ResImage jpegSmIcon;
	public DM_ResImage jpegLrgIcon;
	public DM_ResImage jpegOtherIcon;
	public DM_ResImage pngSmIcon;
	public DM_ResImage pngLrgIcon;
	public DM_ResImage pngOtherIcon;
}
