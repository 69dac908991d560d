/*
 * Turns system broadcasts and the app's own custom actions into start requests for the DMS
 * service, always copying the received action into the "action" extra. Boot, media mount/unmount
 * and connectivity changes start the service only when the "key_dms_enable" preference is true.
 * Media events also pass the mount path as "action_from". The reset-settings and delete-data
 * actions start the service whatever that preference says, and delete-data also forwards its
 * FILE_PATH extra. Any other action only produces the final log line.
 */
package jp.co.welrirel.android.dlna.dms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class DmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// These four triggers depend on the user's on/off setting; each becomes a service start
		// carrying the same action name.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED) ||
				action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
				action.equals(Intent.ACTION_MEDIA_MOUNTED) ||
				action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			Log.d("DmsReceiver", "call to DmsService!!");
			// Reads the same preferences file the settings screens write; if no value is stored,
			// the server counts as disabled.
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences(context.getApplicationContext().getPackageName() + "_preferences",
					Context.MODE_MULTI_PROCESS);
			boolean dlnaServerStart = sp.getBoolean("key_dms_enable", false);
			Log.d("DmsReceiver", "DLNAServer enable - " + String.valueOf(dlnaServerStart));

			if(dlnaServerStart){
				// The intent names the service by the IDmsService class name as its action, and
				// setPackage limits it to this package, which newer Android releases require for
				// service intents.
				Intent itn = new Intent(IDmsService.class.getName()).setPackage(context.getPackageName());
				itn.putExtra("action", action);

				if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
						action.equals(Intent.ACTION_MEDIA_MOUNTED)){
					Uri sdPath = intent.getData();
					String action_from = sdPath.getPath();
					Log.d("DmsReceiver","action : " + action + ", Path : " + action_from);
					itn.putExtra("action_from", action_from);
				}
				// Every request uses the same intent action, so the service tells them apart only
				// by the "action" extra.
				context.startService(itn);
				Log.d("DmsReceiver", "intent startService - doWakeup");
			}
		}else if(action.equals("jp.co.welrirel.android.dlna.dms.ResetSettings")){
			Log.d("DmsReceiver", "got RESET SETTINGS");

			// This ignores key_dms_enable, so a reset reaches the service even while the server is
			// switched off.
			Intent itn = new Intent(IDmsService.class.getName()).setPackage(context.getPackageName());
			itn.putExtra("action", action);
			context.startService(itn);
		}else if(action.equals("jp.co.welrirel.android.dlna.dms.action.DMS_DELETE_DATA")){
			Log.d("DmsReceiver", "got DMS_DELETE_DATA!!!");
			// FILE_PATH is forwarded as is; if the sender left it out, the service receives a null
			// extra.
			String filepath = intent.getStringExtra("FILE_PATH");

			Log.d("DmsReceiver", "DMS_DELETE_DATA ACTION: " + filepath);
			Intent itn = new Intent(IDmsService.class.getName()).setPackage(context.getPackageName());
			itn.putExtra("action", action);
			itn.putExtra("FILE_PATH",filepath);
			context.startService(itn);

		}else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			int wifiStatus = wifiManager.getWifiState();
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiStatus == WifiManager.WIFI_STATE_DISABLED) {
				Log.d("EventGet", "status=" + wifiStatus + "(WIFI_STATE_DISABLED)");
			}
			else if (wifiStatus == WifiManager.WIFI_STATE_DISABLING) {
				Log.d("EventGet", "status=" + wifiStatus + "(WIFI_STATE_DISABLING)");
			}
			else if (wifiStatus == WifiManager.WIFI_STATE_ENABLED) {
				Log.d("EventGet", "status=" + wifiStatus + "(WIFI_STATE_ENABLED)");
			}
			else if (wifiStatus == WifiManager.WIFI_STATE_ENABLING) {
				Log.d("EventGet", "status=" + wifiStatus + "(WIFI_STATE_ENABLING)");
			}
			else if (wifiStatus == WifiManager.WIFI_STATE_UNKNOWN) {
				Log.d("EventGet", "status=" + wifiStatus + "(WIFI_STATE_UNKNOWN)");
			}
			else {
				Log.d("EventGet", "status=" + wifiStatus + "(WIFI_STATE_OTHER)");
			}
			if(wifiInfo != null){
				SupplicantState ss = wifiInfo.getSupplicantState();
				if (ss == SupplicantState.ASSOCIATED) {
					Log.d("EventGet", "SupplicantState.ASSOCIATED");
				}
				else if (ss == SupplicantState.ASSOCIATING) {
					Log.d("EventGet", "SupplicantState.ASSOCIATING");
				}
				else if (ss == SupplicantState.COMPLETED) {
					Log.d("EventGet", "SupplicantState.COMPLETED");
				}
				else if (ss == SupplicantState.DISCONNECTED) {
					Log.d("EventGet", "SupplicantState.DISCONNECTED");
				}
				else if (ss == SupplicantState.DORMANT) {
					Log.d("EventGet", "SupplicantState.DORMANT");
				}
				else if (ss == SupplicantState.FOUR_WAY_HANDSHAKE) {
					Log.d("EventGet", "SupplicantState.FOUR_WAY_HANDSHAKE");
				}
				else if (ss == SupplicantState.GROUP_HANDSHAKE) {
					Log.d("EventGet", "SupplicantState.GROUP_HANDSHAKE");
				}
				else if (ss == SupplicantState.INACTIVE) {
					Log.d("EventGet", "SupplicantState.INACTIVE");
				}
				else if (ss == SupplicantState.INVALID) {
					Log.d("EventGet", "SupplicantState.INVALID");
				}
				else if (ss == SupplicantState.SCANNING) {
					Log.d("EventGet", "SupplicantState.SCANNING");
				}
				else if (ss == SupplicantState.UNINITIALIZED) {
					Log.d("EventGet", "SupplicantState.UNINITIALIZED");
				}
			}
		}

		// Logged for every action, including actions that none of the branches handle.
		Log.d("EventGet", "DmsReceiver#onReceiver " + action);
	}

}
