/*
 * Video resource entry that adds bitrate, resolution, channels, duration, an ifoUri, seek flags
 * and an extra-attribute chain to DM_ResBase.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_ResVideo extends DM_ResBase {
	public int bitrate;
	public short resolutionW;
	public short resolutionH;
	public int nrAudioChannels;
	public long duration;
	public String ifoUri;
	public DM_XmlAttribute exAttrs;
	public boolean timeSeekable;
	public boolean rangeSeekable;
	public boolean httpStalling;
}
