/*
 * Plain data holder for an image entry: a date, a resource count with a DM_ResBase array, and a
 * DM_XmlTag tree of extra tags, added to the DM_Object fields.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_ImageItem extends DM_Object {
	public long date;
	public int resCount;
	public DM_ResBase[] res;
	public DM_XmlTag exTags;
}
