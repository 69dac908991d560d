/*
 * DM_Object subclass with only a resource count and array plus an extra-tag tree, and none of the
 * date or media fields.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_UnknownItem extends DM_Object {
	public int resCount;
	public DM_ResBase[] res;
	public DM_XmlTag exTags;
}
