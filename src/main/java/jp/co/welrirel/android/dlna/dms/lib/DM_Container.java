/*
 * Public-field holder for a container: resource array and count, searchable flag, child count,
 * genre, album art and extra tags.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_Container extends DM_Object {
	public int resCount;
	public boolean searchable;
	public long childCount;
	public String genre;
	public String albumArtUri;
	public DM_ResBase res[];
	public DM_XmlTag exTags;
}
