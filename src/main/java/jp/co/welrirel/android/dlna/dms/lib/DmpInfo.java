/*
 * Settings holder for an encoding, a user agent string and an int serverRefreshCycle.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DmpInfo
{
	public String encoding;
	public String userAgent;
	public int serverRefreshCycle;
}
