/*
 * Background thread that moves the service to running, passing the loop flag, once isCheckSD
 * passes, and to stopping otherwise; unlike OpenStartDms it neither closes nor reopens the server.
 */
package jp.co.welrirel.android.dlna.dms;

import android.util.Log;

/*----------
 *
 * ReStartDmsクラス
 *
 * 		手順
 * 		1.DMSを再起動する
 *		→ループバックを使用して再起動
 */

class ReStartDms extends Thread {
    DmsService dmsservice = null;
    String friend = null;
    boolean loop = false;

    /**
    * コンストラクタ
    */
    public ReStartDms(String name,DmsService s,String fname,boolean l){
        super(name);
        dmsservice = s;
        friend = fname;
        loop = l;
    }

    /**
    * run
    */
    public void run(){
        Log.d("DmsService","called ReStartDms#run()");
        if(DmsService.isCheckSD() == false){
            dmsservice.setStatusStopping(false, false);
        }else{
                dmsservice.setStatusRunning(loop);
                Log.d("DmsService","called - RestartDms#toStatusRunning()");
        }
    }
}
