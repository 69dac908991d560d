/*
 * Public-field holder for an audio item's metadata, its resource array with a separate count, and
 * extra tags.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_AudioItem extends DM_Object {
	public String creator;
	public String genre;
	public long date;
	public String album;
	public String artist;
	public long trackNr;
	public String albumArtUri;
	public DM_ResBase[] res;
	public int resCount;
	public DM_XmlTag exTags;
}
