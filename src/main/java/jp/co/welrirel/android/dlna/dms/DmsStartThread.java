/*
 * Background worker that waits for the settings menu's service binding, opens the DMS service and
 * reports the result on the UI thread. It retries the binding up to five times, one second apart,
 * then calls open. After that it polls getstatus every 100 ms until the status leaves
 * DMS_STATUS_READY. The enable checkbox of the static DmsSettingMenu instance is ticked on
 * DMS_STATUS_RUN and cleared when binding fails or a status call throws. listener is always posted
 * last.
 */
package jp.co.welrirel.android.dlna.dms;

import android.os.Handler;
import android.util.Log;

/*----------
 *
 * DmsStartThreadクラス
 *
 */

class DmsStartThread extends Thread {
	private Runnable listener;
	private Handler handler;
	private DmsSettingMenu dmsm;
	private IDmsService dmss;

	/**
	 * コンストラクタ
	 */
	public DmsStartThread(Handler _handler, Runnable _listener, IDmsService _ss) {
		this.handler = _handler;
		this.listener = _listener;
		this.dmss = _ss;
		// The listener must be the DmsSettingMenu itself, or this cast throws ClassCastException;
		// it is also where retried bindings are fetched from.
		dmsm = (DmsSettingMenu)_listener;
	}

	/**
	* run
	*/
	public void run() {
		int result = DmsService.DMS_STATUS_READY;
		int BindRetry = 5;

		while(BindRetry > 0) {
			if(dmss != null) {
				Log.d("DmsStartThread","Bind DmsService is OK!");
				break;
			}

			try{
				sleep(1000);
				Log.d("DmsStartThread","Bind DmsService");
				dmss = dmsm.getDmsService();
			}catch(Exception e) {
				e.printStackTrace();
			}
			BindRetry--;
		}
		if (dmss != null) {
			try {
				Log.d("DmsStartThread","dmsService.open()");
				dmss.open();
				Log.d("DmsStartThread","open is OK!");
			} catch (Exception e) {
				Log.d("DmsStartThread","Exception Open Error!!");
				e.printStackTrace();
			}
			// poll the service status until it leaves DMS_STATUS_READY
			do {
				try {
					sleep(100);
					result = dmss.getstatus();
				}catch(Exception unused){
					// A failed status call ends the loop with DMS_STATUS_NULL, which the check
					// below turns into an unchecked box.
					result = DmsService.DMS_STATUS_NULL;
				}
			} while(result == DmsService.DMS_STATUS_READY);
			if(result == DmsService.DMS_STATUS_RUN) {
				Log.d("DmsStartThread","DmsStatus : " + String.valueOf(result));
				handler.post(
						new Runnable () {
							public void run() {
									DmsSettingMenu.dmsSettingMenu.p_dms_enable.setChecked(true);
							}
						});
			}
		}
		// Any status other than RUN or NULL leaves the checkbox as it was.
		if(result == DmsService.DMS_STATUS_NULL || dmss == null) {
			handler.post(
					new Runnable () {
						public void run() {
								DmsSettingMenu.dmsSettingMenu.p_dms_enable.setChecked(false);
						}
					});
		}

		handler.post(listener);
	}
}
