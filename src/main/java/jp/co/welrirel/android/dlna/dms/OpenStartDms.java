/*
 * Background thread that restarts the server. If isCheckSD fails it sets the service to stopping;
 * otherwise it closes the server, reopens it with the stored name and then moves to running. It
 * does not move to running when a cancel or close flag was raised while it worked: it reads the
 * first flag it finds set and clears it, so that flag blocks this one transition.
 */
package jp.co.welrirel.android.dlna.dms;

import android.util.Log;

/*----------
 *
 * OpenStartDmsクラス
 *
 * 		手順
 * 		1.Dmsをclose後,openをするクラス
 * 		→ループバックを使用してDMSを起動
 */

class OpenStartDms extends Thread {
    DmsService dmsservice = null;
    String friend = null;

    /**
    * コンストラクタ
    */
    public OpenStartDms(String name,DmsService s,String fname){
        super(name);
        dmsservice = s;
        friend = fname;
    }

    /**
    * run
    */
    public void run(){
    	Log.d("DmsService","called OpenStartDms#run()");
        // Storage unusable: the server is not touched, only the status changes.
        if(DmsService.isCheckSD() == false){
        	Log.d("DmsService","isCheckSD() return false");
            dmsservice.setStatusStopping(false, false);
        }else{
            try{
                dmsservice.dmsclose();
                Log.d("DmsService","close complete");
                dmsservice.dmsopen(friend,true,true);

                Log.d("DmsService","loopback");
            }catch(DmsException e){
                // If a cancel or close interrupted the open, the exception counts as the expected
                // end and control falls through to the flag handling below.
                if(dmsservice.closeFlg == false && dmsservice.cancelFlg == false){
                	Log.d("DmsService","loopaback - catch exception");
                    dmsservice.setStatusStopping(false, false);

                    e.printStackTrace();
                    return;
                }
            }
			// When both flags are set, only cancelFlg is cleared here and closeFlg stays set.
			if(dmsservice.cancelFlg == true){
				Log.d("DmsService","cancelFlg");
				dmsservice.cancelFlg = false;
			}else if(dmsservice.closeFlg == true){
				Log.d("DmsService","closeFlg");
				dmsservice.closeFlg = false;
			 }else{
		                dmsservice.setStatusRunning(false);
		                Log.d("DmsService","called - toStatusRunning()");
			 }
        }
    }
}
