/*
 * Two native methods, send and recv, each taking a caller-supplied byte array.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class MessageJNI
{
	public native void send(byte[] msg);
	public native void recv(byte[] msg);
}
