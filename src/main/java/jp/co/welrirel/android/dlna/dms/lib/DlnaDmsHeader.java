/*
 * Reply header that Dms passes to dms_recv_response; the receive thread then hands its errorno to
 * DmsListener callbacks.
 */
package jp.co.welrirel.android.dlna.dms.lib;

public class DlnaDmsHeader {
	public int errorno;
	public int res_code;
	public int size;
}
