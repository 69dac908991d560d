/*
 * Audio resource entry that adds sample rate, bitrate, channel count, duration and bits per sample
 * to DM_ResBase, with three seek flags and a DM_XmlAttribute chain.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_ResAudio extends DM_ResBase {
	public int sampleFrequency;
	public int bitrate;
	public int nrAudioChannels;
	public long duration;
	public int bitPerSample;
	public DM_XmlAttribute exAttrs;
	public boolean timeSeekable;
	public boolean rangeSeekable;
	public boolean httpStalling;
}
