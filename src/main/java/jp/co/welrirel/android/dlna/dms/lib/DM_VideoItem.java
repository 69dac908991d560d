/*
 * Video entry that extends DM_Object with date, channel number and name, description and genre,
 * plus resources and extra tags.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_VideoItem extends DM_Object {
	public long date;
	public int channelNr;
	public String channelName;
	public String description;
	public String genre;
	public int resCount;
	public DM_ResBase[] res;
	public DM_XmlTag exTags;
}
