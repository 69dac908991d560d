/*
 * Java front end for a native library. Each public operation forwards its arguments to a matching
 * native method and returns that int unchanged. The constructor also starts a receive thread that
 * loops forever: it waits for native replies and passes three kinds of status to the registered
 * DmsListener objects. The thread writes the shared state field with each reply status and then
 * resets it. A listener gets a reply only if it was registered before that reply was dispatched.
 */
package jp.co.welrirel.android.dlna.dms.lib;

import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dms
{
	static final int STATUS_IDLE                      = 0x0000;
    static final int STATUS_OPEN                      = 0x1200;
    static final int STATUS_CLOSE                     = 0x1201;
    static final int STATUS_CHECH_CDS                 = 0x1202;
    static final int STATUS_SET_TOP_CONTAINER         = 0x1203;
    static final int STATUS_REMOVE_TOP_CONTAINER      = 0x1204;
    static final int STATUS_GET_TOP_CONTAINER         = 0x1205;
    static final int STATUS_REQUEST_DMS_STATUS        = 0x1206;

	/**
	 * Copy-on-write list, so the receive thread iterates a snapshot while other threads add and
	 * remove: the same listener can be added twice, and remove drops only one copy.
	 */
	private final List<DmsListener> listeners = new CopyOnWriteArrayList<DmsListener>();
	/**
	 * Written only by the receive thread: set to each reply status, then reset to STATUS_IDLE once
	 * per listener handled.
	 */
	int state;
	
	public Dms()
	{
		state = STATUS_IDLE;
		// Each Dms instance starts its own receive loop, and that loop has no exit condition.
		new DmsRecvThread().start();
	}

	public void addDmsListener(DmsListener listener) {
		listeners.add(listener);
    }

    public void removeDmsListener(DmsListener listener) {
    	listeners.remove(listener);
    }

	public int open(DmsInfo dmsinfo, boolean DBReflesh)
	{
		return open_jni(dmsinfo, DBReflesh);
	}

	public int close()
	{
		return close_jni();
	}

	public int checkCDS(int sec, boolean running)
	{
		return checkCDS_jni(sec, running);
	}

	public int setTopContainer(String path, String title, boolean DBReflesh)
	{
		return setTopContainer_jni(path, title, DBReflesh);
	}

	public int addContent(String path)
	{
		return addContent_jni(path);
	}

	public int delContent(String path)
	{
		return delContent_jni(path);
	}

	public int removeTopContainer(String path)
	{
		return removeTopContainer_jni(path);
	}

	public int getTopContainerList(DmsContatinerList pathList)
	{
		return getTopContainerList_jni(pathList);
	}

	public int requestDMSStatus()
	{
		return requestDMSStatus_jni();
	}
	/**
	 * Forwards to setTopContainerCancel_jni; no native method named after cancel itself is called.
	 */
	public int cancel()
	{
		return setTopContainerCancel_jni();
	}
	public int kill()
	{
		return kill_jni();
	}
	/**
	 * Logs each call under the tag DmsService before forwarding.
	 */
	public int getContentProfile(String contentUri, DmsContentProfile dataList)
	{
		Log.d("DmsService", "getContentProfile is called.");
		return getContentProfile_jni(contentUri, dataList);
	}
	/**
	 * The receive thread calls these two in this order on every pass.
	 */
	public native int dms_ready_recvsocket();
	public native int dms_recv_response(DlnaDmsHeader head);
	public native int setTopContainerCancel_jni();
	public native int kill_jni();

	public native int open_jni(DmsInfo dmsinfo, boolean DBReflesh);
	public native int close_jni();
	public native int checkCDS_jni(int sec, boolean running);
	public native int setTopContainer_jni(String path, String title, boolean DBReflesh);
	public native int getTopContainerList_jni(DmsContatinerList pathList);
	public native int requestDMSStatus_jni();
	public native int removeTopContainer_jni(String path);
	public native int addContent_jni(String path);
	public native int delContent_jni(String path);
	public native int getContentProfile_jni(String contentUri, DmsContentProfile dataList);

	class DmsRecvThread extends Thread {
		DlnaDmsHeader head;
		DmsRecvThread()
		{
			head = new DlnaDmsHeader();
		}

		@Override
		public void run()
		{
			// Each pass calls dms_ready_recvsocket, then dms_recv_response with the shared head;
			// the returned int is the status, and head.errorno is read afterwards.
			while (true) {
				dms_ready_recvsocket();
				state = dms_recv_response(head);
				// The status is copied first because the switch resets state to STATUS_IDLE after
				// the first listener. For example, with a CHECH_CDS reply and two listeners, both
				// get onCheckCDS, because the switch uses the copy. A switch on state would send
				// the second listener to the default branch.
				final int status = state;
				Iterator<DmsListener> iter = listeners.iterator();
				while (iter.hasNext()) {
					DmsListener listener = iter.next();
					// Only CHECH_CDS, SET_TOP_CONTAINER and REMOVE_TOP_CONTAINER reach a listener.
					// OPEN, CLOSE, GET_TOP_CONTAINER, REQUEST_DMS_STATUS and unknown codes go to
					// default. With no listeners the switch never runs, so state keeps the
					// received status.
					switch (status) {
					case STATUS_IDLE:
						break;
					case STATUS_CHECH_CDS:
						listener.onCheckCDS(head.errorno);
						state = STATUS_IDLE;
						break;
					case STATUS_SET_TOP_CONTAINER:
						listener.onSetTopContainer(head.errorno);
						state = STATUS_IDLE;
						break;
					case STATUS_REMOVE_TOP_CONTAINER:
						listener.onRemoveTopContainer(head.errorno);
						state = STATUS_IDLE;
						break;
					default:
						state = STATUS_IDLE;
						break;
					}
				}
			}
		}
	}
}
