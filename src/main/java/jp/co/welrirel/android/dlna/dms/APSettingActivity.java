/*
 * Lists the SSIDs from the last Wi-Fi scan as tappable entries and stores the one the user picks
 * under "setting_ap" in the app's default shared preferences. onCreate builds the list and
 * remembers the value stored at that moment. onPreferenceTreeClick compares the tapped key with
 * that value and then closes the screen, saves at once, or asks first through showConfirmDialog.
 * setAPSetting does the actual write. The screen only opens on devices that
 * DmsUtil.isBootableMachine accepts; on any other device it finishes immediately.
 */
package jp.co.welrirel.android.dlna.dms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.util.Iterator;
import java.util.List;

/**
 * APメニュー画面処理を行なうクラス
 *
 */
public class APSettingActivity extends PreferenceActivity{

	/**
	 * Holds the screen loaded from R.xml.prefap; scanned networks are appended after whatever
	 * entries that XML defines.
	 */
	private PreferenceScreen ps;
	private WifiManager wifiManager = null;
	private List<ScanResult> scan;
	/**
	 * oldApName is the value stored when the screen opened, or null if none was ever saved;
	 * newApName is the key of the last tapped entry and is what setAPSetting writes.
	 */
	private String oldApName = null;
	private String newApName = null;

	/*----------
	 *
	 * 画面がロードされたときに呼び出される
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		getListView().setCacheColorHint(Color.TRANSPARENT);

		// On rejected machines the activity finishes before any preferences load, so ps, scan and
		// oldApName stay unset.
		if(!DmsUtil.isBootableMachine()) {
			finish();
		} else {

			//Resourceから読み込む
			addPreferencesFromResource(R.xml.prefap);
			ps = getPreferenceScreen();

			//WifiManagerの取得
			wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);

			//接続可能なSSID設定Listの取得
			scan = wifiManager.getScanResults();

			// Each scan result becomes an entry whose key is its SSID, so the click handler can
			// read the chosen network back with getKey.
			if(scan != null){
				Iterator<ScanResult> ite = scan.iterator();
				while(ite.hasNext()){
					ScanResult result = ite.next();

					Preference p1 = new Preference(this);
					p1.setTitle(result.SSID);
					p1.setKey(result.SSID);

					ps.addPreference(p1);
				}
			}

			// The file name packageName + "_preferences" is the same one DmsReceiver reads, and
			// MODE_MULTI_PROCESS makes values written by another process get reloaded here.
			SharedPreferences sp = getApplicationContext().getSharedPreferences(
					getApplicationContext().getPackageName() + "_preferences",
					Context.MODE_MULTI_PROCESS);
			oldApName = sp.getString("setting_ap", null);
		}

	}

	/*----------
	 *
	 * PrefarenceActivityからの呼び出し処理
	 */
	@Override
	public boolean onPreferenceTreeClick
	(PreferenceScreen preferenceScreen, Preference preference){

		// A tapped entry without a key leaves the stored value untouched and the screen open.
		newApName = preference.getKey();


		if(newApName!=null){
			// Example: with "HomeAP" stored, tapping "HomeAP" closes without writing. With nothing
			// stored, tapping "Other" saves at once. With "HomeAP" stored, tapping "Other" asks
			// first.
			if(newApName.equals(oldApName)){
				finish();
			}else{
				if(oldApName==null){
					setAPSetting(this);
					finish();
				}else{
					showConfirmDialog(this);
				}
			}
		}

		// The dialog is asynchronous, so this returns while the screen waits for a button.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/*----------
	 *
	 * 確認用Dialogの表示
	 */
	private void showConfirmDialog(final Activity activity)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(R.string.apmenu_title);
		ad.setMessage(R.string.ap_confirm_msg);

		// Only the positive button saves; the negative button and cancel (back key or touch
		// outside) close the screen and keep the old value.
		ad.setPositiveButton(R.string.folder_dialog_btn_positive,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
	            setAPSetting(activity);
	            finish();
			}
		});

		ad.setNegativeButton(R.string.folder_dialog_btn_negative,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				finish();
			}
		});

		ad.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				dialog.dismiss();
				finish();
			}
		});

		ad.create();

		ad.show();
	}

	/*----------
	 *
	 * AP設定をshared ResourceへInsert
	 */
	private void setAPSetting(final Activity activity){
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				getApplicationContext().getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS);
	    // commit writes synchronously, so the new value is persisted before the caller's finish()
	    // runs.
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("setting_ap", newApName);
	    editor.commit();
	}
}
