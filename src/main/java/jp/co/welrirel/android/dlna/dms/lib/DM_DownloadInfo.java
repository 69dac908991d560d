/*
 * Public-field holder for a download: handle, content type and length, header strings, byte-seek
 * range, and a buffer that starts null.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DM_DownloadInfo {
	public int handle;
	public String contentType;
	public int contentLength;
	public int headerTotal;
	public String resHeader[];
	public int byteSeekBegin;
	public int byteSeekEnd;
	public byte buffer[] = null;
	public int buffer_size;
}
