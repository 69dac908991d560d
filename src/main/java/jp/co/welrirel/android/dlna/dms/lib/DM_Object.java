/*
 * Base data holder shared by the item classes: identity, parent link, title, class string and an
 * int cls, plus integer codes for the class kinds.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_Object
{
	/**
	 * These codes are final but not static, so each one is read through an instance; nothing here
	 * ties cls to them.
	 */
	public final int CLASS_DM_VideoItem			= 0x01;
	public final int CLASS_DM_AudioItem			= 0x02;
	public final int CLASS_DM_ImageItem			= 0x03;
	public final int CLASS_DM_Container			= 0x0A;
	public final int CLASS_DM_Container_Video	= 0x0B;
	public final int CLASS_DM_Container_Audio	= 0x0C;
	public final int CLASS_DM_Container_Image	= 0x0D;
	public final int CLASS_DM_Ojbject			= 0x00;

	public String id;
	public String parentID;
	public boolean restricted;
	public String title;
	public String refID;
	public String classString;
	public int cls;
}
