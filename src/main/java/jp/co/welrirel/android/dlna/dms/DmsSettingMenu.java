/*
 * Lets the user turn a media server service on or off, pick the Wi-Fi access point and set the
 * server name from a preference screen, and keeps those preferences in step with the service's
 * status. onCreate starts and binds the service, builds the preferences in code and seeds defaults
 * into the multi-process preferences file named after the package. onResume registers a receiver
 * for status broadcasts and rebinds; onPause unbinds and unregisters. Every status reaches the
 * screen through refleshSelectable, fed by the binder on connect and resume, by broadcasts, and by
 * the stop paths. Slow steps show a progress dialog that a worker thread closes by posting this
 * activity's run(), which picks the dialog from handlerFlg.
 */
package jp.co.welrirel.android.dlna.dms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

/**
 * Implements Runnable so worker threads can hand this instance to a Handler; run() then closes
 * whichever progress dialog handlerFlg names, on the thread that owns that handler.
 */
public class DmsSettingMenu extends PreferenceActivity implements Runnable {

	protected PreferenceScreen ps = null;
	/**
	 * Created in onCreate; refleshSelectable only logs until the AP, folder and name preferences
	 * are all non-null.
	 */
	public CheckBoxPreference p_dms_enable = null;
	public Preference p_ap_setting = null;
	public Preference p_folder_setting = null;
	public Preference p_name_setting = null;

	/**
	 * Keys in the private "dialog_info" file: the last name typed in the name dialog, and whether
	 * the name and wrong-name dialogs are open, set true before each show and false on the close
	 * paths.
	 */
	static final String DIALOG_INFO_PREFS_NAME = "dialog_info";
	static final String KEY_DIALOG_SERVER_NAME = "key_server_name";
	static final String KEY_DIALOG_SERVER_NAME_SHOW = "key_server_name_show";
	static final String KEY_DIALOG_WRONG_NAME_SHOW = "key_wrong_name_show";
	/**
	 * Compared with the byte count from getInternalMemoryAvailableSize with a strict less-than, so
	 * 4096-byte blocks times 32 free blocks, exactly 131072, still counts as enough space.
	 */
	private static final long DMS_LOW_STORAGE_THRESHOLD = 131072L;
	/**
	 * Used both as the EditText character cap and as the width limit in CheckString, where
	 * full-width characters weigh 2, so forty full-width characters pass the filter but fail the
	 * width check.
	 */
	private static final int MAX_INPUT_SERVER_NAME = 40;
	/**
	 * The prepare progress dialog; static, so it is shared across instances of this activity, and
	 * run() dismisses it when handlerFlg is 0.
	 */
	private static ProgressDialog dialog = null;
	/**
	 * handler goes to DmsStartThread and wifiHandler to APSettingWiFiThread; both are created with
	 * the looper of the thread constructing the activity, so work posted to them runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private final Handler wifiHandler = new Handler();
	private ProgressDialog wifiDialog = null;
	// 0: prepare dialog shown, 1: wifi dialog shown, -1: none
	private int handlerFlg = -1;
	/**
	 * Set true when the user confirms turning Wi-Fi on and false when the Wi-Fi dialog is
	 * cancelled; the dismiss listener opens the AP screen only while it is true.
	 */
	private boolean isLoop = false;
	/**
	 * Static binder proxy, so it outlives one activity instance and onCreate can read a status
	 * before this instance's own bind completes. Null until onServiceConnected and after
	 * onServiceDisconnected.
	 */
	private static IDmsService dmsService = null;
	/**
	 * True while a bind is requested and not undone; onResume rebinds only when onPause has set it
	 * false.
	 */
	private boolean isConnected_ = false;
	public static BroadcastReceiver statusReceiver = null;
	public static BroadcastReceiver wifiReceiver = null; 
	/**
	 * Last created instance, set in onCreate; showFolderChangeDialog passes it to DmsStartThread.
	 */
	public static DmsSettingMenu dmsSettingMenu = null;
	protected IntentFilter iconChangeFilter = null;
	protected IntentFilter wifiDialogFilter = null;
	private Intent serviceIntent;
	private SharedPreferences sp = null;
	private boolean serverEnable;
	private String serverName;
	private String folderName;
	WifiManager wifiManager = null;
	int wifiStatus = WifiManager.WIFI_STATE_DISABLED;
	WifiInfo wifiInfo = null;
	/**
	 * Cleared by WiFiEventIntentReciever once Wi-Fi is ready, which stops APSettingWiFiThread from
	 * sleeping further; reset to true before each new enable attempt.
	 */
	private boolean isAPSettingLoop = true;
	/**
	 * Static flag set through setChangeFolder; onStart shows the folder-change dialog once and
	 * clears it.
	 */
	private static boolean isChangeFolder;
	/**
	 * Name field of the latest server-name dialog; its positive button reads the text from here.
	 */
	private EditText edittext;
	private SharedPreferences dialoginfo;
	
	
	/**
	 * Connectivity receiver registered by APSettingWiFiThread; it ignores the intent's contents
	 * and queries WifiManager for the current state.
	 */
	class WiFiEventIntentReciever extends BroadcastReceiver {
		// ends the wait loop of APSettingWiFiThread once Wi-Fi is up
		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			
			int wifiStatus = wifimanager.getWifiState();
			
			WifiInfo wifiInfo = wifimanager.getConnectionInfo();
			// ss stays null when no connection info is returned, so such a broadcast cannot end
			// the wait loop; the state is otherwise only logged until the check below.
			SupplicantState ss = null;
			if(wifiInfo!=null){
				ss = wifiInfo.getSupplicantState();
				if(ss==SupplicantState.ASSOCIATED){
					Log.d("WiFiDialog","SupplicantState.ASSOCIATED");
				}else if(ss==SupplicantState.ASSOCIATING){
					Log.d("WiFiDialog","SupplicantState.ASSOCIATING");
				}else if(ss==SupplicantState.COMPLETED){
					Log.d("WiFiDialog","SupplicantState.COMPLETED");
				}else if(ss==SupplicantState.DISCONNECTED){
					Log.d("WiFiDialog","SupplicantState.DISCONNECTED");
				}else if(ss==SupplicantState.DORMANT){
					Log.d("WiFiDialog","SupplicantState.DORMANT");
				}else if(ss==SupplicantState.FOUR_WAY_HANDSHAKE){
					Log.d("WiFiDialog","SupplicantState.FOUR_WAY_HANDSHAKE");
				}else if(ss==SupplicantState.GROUP_HANDSHAKE){
					Log.d("WiFiDialog","SupplicantState.GROUP_HANDSHAKE");
				}else if(ss==SupplicantState.INACTIVE){
					Log.d("WiFiDialog","SupplicantState.INACTIVE");
				}else if(ss==SupplicantState.INVALID){
					Log.d("WiFiDialog","SupplicantState.INVALID");
				}else if(ss==SupplicantState.SCANNING){
					Log.d("WiFiDialog","SupplicantState.SCANNING");
				}else if(ss==SupplicantState.UNINITIALIZED){
					Log.d("WiFiDialog","SupplicantState.UNINITIALIZED");
				}
			}
			// Wi-Fi counts as ready once the radio is enabled and the supplicant is scanning,
			// inactive or completed; any other state leaves the loop running until its timeout.
			if(wifiStatus == WifiManager.WIFI_STATE_ENABLED){
				if(ss==SupplicantState.SCANNING||
						ss==SupplicantState.COMPLETED||
						ss==SupplicantState.INACTIVE){
					Log.d("WiFiDialog","loop false");
					isAPSettingLoop = false;
				}
			}
			  }
	}
	
	/**
	 * Enables Wi-Fi off the UI thread, waits for the receiver or a timeout, then posts listener to
	 * handler; onPreferenceTreeClick passes this activity, so run() closes the Wi-Fi dialog.
	 */
	class APSettingWiFiThread extends Thread{
		
		private Handler handler;
		private final Runnable listener;
		
		public APSettingWiFiThread(Handler _handler,Runnable _listener){
			handler = _handler;
			listener = _listener;
		}
		
		@Override
		public void run(){
			wifiManager.setWifiEnabled(true);
			
			if(wifiDialogFilter == null)
				wifiDialogFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			
			// onPause unregisters and nulls wifiReceiver, so a thread started after a pause builds
			// and registers a new one.
			if(wifiReceiver == null)
				wifiReceiver = new WiFiEventIntentReciever();
			
			DmsSettingMenu.this.registerReceiver(wifiReceiver, wifiDialogFilter);
			
			// At most 20 passes of 200 ms, about four seconds; once isAPSettingLoop is false the
			// remaining passes return at once without sleeping.
			for(int i=0; i<20; i++){
				if(isAPSettingLoop){
				
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Forced false so the timeout path and the early-ready path leave the same state
			// before the dialog is closed.
			isAPSettingLoop = false;
			// Posting rather than calling run() directly makes the dialog dismissal happen on the
			// handler's thread.
			this.handler.post(listener);
		}
	}
	
		
	/**
	 * Receives the status broadcasts registered in onResume and passes the "notification_status"
	 * extra straight to refleshSelectable.
	 */
	class DMSActivityIntentReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			int status = intent.getExtras().getInt("notification_status");
			
			Log.i("DmsSettingMenu","status : "+String.valueOf(status));
			
			refleshSelectable(status);
		}
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dmsSettingMenu = this;
		// When DmsUtil.isBootableMachine fails, the activity finishes without building any
		// preference, so every preference field stays null.
		if (!DmsUtil.isBootableMachine()) {
			Log.d("DmsSettingMenu", "Machine is NOT EXAMPLECO!");
			finish();
		} else {
			addPreferencesFromResource(R.xml.pref);
			if (!isConnected_) {
				// startService keeps the service running beyond this binding; bindService connects
				// asynchronously, so dmsService is set later in conn.onServiceConnected, not here.
				serviceIntent = new Intent(IDmsService.class.getName()).setPackage(getPackageName());
				serviceIntent.putExtra("action", "bootFromActivity");
				startService(serviceIntent);
				Log.i("DmsSettingMenu", "called startService");
				if (bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
					Log.d("DmsSettingMenu", "Binded Service");
					isConnected_ = true;
				} else {
				    Log.d("DmsSettingMenu", "Bind Error Service");
				}
			}
			ps = getPreferenceScreen();

			Log.d("DmsSettingMenu", "getApplicationContext() : "	+ getApplicationContext().toString());

			// MODE_MULTI_PROCESS asks the framework to recheck the file for changes from other
			// processes; every access to this file in the class uses the same name and mode.
			sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);

			serverEnable = sp.getBoolean("key_dms_enable", false);
			
			Log.i("\tDmsSettingMenu","ServerEnable : "+String.valueOf(serverEnable));
			
			serverName = sp.getString("key_dms_name", getString(R.string.edittext_default_name));

			// When the stored name equals the default, including when the key is absent, the
			// default is written back so the key is explicitly present in the file.
			if (serverName.equals(getString(R.string.edittext_default_name))) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("key_dms_name",getString(R.string.edittext_default_name));
				edit.commit();
				Log.d("DmsSettingMenu", "serverName preference edit");
			}

			sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);
			// Defaults to "folder_sd" and is written back, so key_folder is present in the file
			// from here on.
			folderName = sp.getString("key_folder", "folder_sd");
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("key_folder", folderName);
			edit.commit();
			Log.d("DmsSettingMenu", "folderName preference edit");

			// Its key makes the checkbox persist its checked state under key_dms_enable, the value
			// onPreferenceTreeClick reads back to choose between start and stop.
			p_dms_enable = new CheckBoxPreference(this);
			p_dms_enable.setTitle(R.string.checkbox_title);
			p_dms_enable.setSummary(R.string.dlna_status_msg_disable);
			p_dms_enable.setSummaryOff(R.string.dlna_status_msg_enable);
			p_dms_enable.setKey("key_dms_enable");
			Log.i("\tDmsSettingMenu","ServerEnable before setChecked : "+String.valueOf(serverEnable));
			p_dms_enable.setChecked(serverEnable);

			Log.i("\tDmsSettingMenu","ServerEnable after setChecked : "+String.valueOf(p_dms_enable.isChecked()));
			ps.addPreference(p_dms_enable);

			p_ap_setting = new Preference(this);
			p_ap_setting.setTitle(R.string.ap_title);
			p_ap_setting.setKey("key_ap");
			// Must follow the creation of p_dms_enable, because it enables the toggle only when an
			// access point has been stored.
			setAPSettingSummary();
			ps.addPreference(p_ap_setting);

			// the folder preference is prepared but not added to the screen
			p_folder_setting = new Preference(this);
			p_folder_setting.setTitle(R.string.list_title);
			p_folder_setting.setKey("key_folder");
			// Only the exact value "folder_sd" shows the SD summary; any other stored value is
			// shown as phone storage.
			p_folder_setting.setSummary(folderName.equals("folder_sd")?getString(R.string.folder_sd_msg):getString(R.string.folder_phone_msg));

			p_name_setting = new Preference(this);
			p_name_setting.setTitle(R.string.edittext_title);
			p_name_setting.setKey("key_dms_name");
			p_name_setting.setSummary(getString(R.string.dms_name_cmn) + " "+ serverName);
			ps.addPreference(p_name_setting);

			try {
				// Non-null here only from an earlier binding, since dmsService is static; on a
				// first launch the status arrives later through onServiceConnected.
				if (dmsService != null) {

					refleshSelectable(dmsService.getstatus());

				}
			} catch (RemoteException e) {

				e.printStackTrace();
			}

			Log.v("DmsSettingMenu", "serverEnable : " + serverEnable);
			Log.v("DmsSettingMenu", "serverName : " + serverName);
			Log.v("DmsSettingMenu", "folderName : " + folderName);
		}

	} 
	
	@Override
	protected void onRestart() {
		// Re-reads setting_ap on return from a stopped state, with the same rule as
		// setAPSettingSummary: no stored access point leaves the server toggle disabled.
		super.onRestart();
		sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);
		String ap_select = sp.getString("setting_ap", null);
		p_ap_setting.setSummary((ap_select==null)?getString(R.string.apmenu_no_select):ap_select);
		p_dms_enable.setEnabled((ap_select==null)?false:true);
	}
	
	/**
	 * Shows the indeterminate prepare dialog and sets handlerFlg to 0 so run() dismisses it.
	 * isDlnaTap is true for a start from the toggle and false for a restart after a folder change;
	 * Cancel and a back-key cancel both pass it to cancelPrepareDialog.
	 */
	protected void showPrepareDialog(final boolean isDlnaTap){
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setTitle(R.string.dlna_dialog_title);
		dialog.setMessage(getString(R.string.dlna_dialog_msg));
		dialog.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface d, int which){
				cancelPrepareDialog(d,isDlnaTap);
			}
		});
		
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface d) {
				cancelPrepareDialog(d,isDlnaTap);
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("DmsSettingMenu", "Dialog is Closed");
				
			}
		});
		
		
		handlerFlg = 0;
		dialog.show();
	}
	
	
	  /**
	   * With isDlnaTap true the start is undone: the stored enable flag is set false, the checkbox
	   * unchecked, the service closed and killed, and the screen reset to the no-status state.
	   * With false only cancel() is sent. handlerFlg returns to -1 so a later run() dismisses
	   * nothing; a RemoteException skips that reset and the dismiss.
	   */
	  private void cancelPrepareDialog(DialogInterface d,boolean isDlnaTap){
		  Log.e("DLNA cancel", "taps cansel :  " + String.valueOf(isDlnaTap));
		  try{
			  if(isDlnaTap){
				  Log.d("DLNA cancel", "refresh appli");
				  SharedPreferences sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);
				  SharedPreferences.Editor editor = sp.edit();
				  editor.putBoolean("key_dms_enable", false);
				  editor.commit();
				  Log.d("DmsSettingMenu", "dmsEnable preference edit");

				  // Read back from the file after the commit so the field matches what is stored.
				  serverEnable = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS).getBoolean("key_dms_enable", false);
				  
				  p_dms_enable.setChecked(false);

				  if (dmsService != null) {
					  dmsService.close();
			
					  dmsService.kill();
				  }
	
				  refleshSelectable(DmsService.DMS_STATUS_NULL);
	       }else{ 
	    	   Log.d("DLNA cancel", "to only cancel");
	    	   if (dmsService != null) dmsService.cancel();
	       }
			  handlerFlg = -1;
	          d.dismiss();
	          
		  }catch(RemoteException e1){
			  Log.e("DmsSettingMenu", "DLNA cancel Exception");
			  e1.printStackTrace();
		  	}
	  }
	  
		private ServiceConnection conn = new ServiceConnection() {
			// Wraps the binder with asInterface and pushes the current status to the screen
			// straight away, since it is only now that the service can be asked.
			public void onServiceConnected(ComponentName className, IBinder service) {
				Log.e("DmsSettingMenu", "onServiceConnected");
				dmsService = IDmsService.Stub.asInterface(service);
				try {
					if(dmsService != null){
						int state = dmsService.getstatus();
						Log.e("onServiceConnected", "state:" + state);
						refleshSelectable(state);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
	
	
	
			// Runs when the service connection is lost; dmsService becomes null, so the null
			// checks elsewhere then skip the service calls.
			public void onServiceDisconnected(ComponentName className) {
				Log.e("DmsSettingMenu", "onServiceDisconnected");
				dmsService = null;
			}
		};

	
		/**
		 * Binds without startService; BIND_AUTO_CREATE creates the service if needed, and the
		 * result again arrives through conn.
		 */
		private void ReBindService() {
			Intent ServIntent = new Intent(IDmsService.class.getName()).setPackage(getPackageName());
			ServIntent.putExtra("action", "bootFromActivity");
			if (bindService(ServIntent, conn, Context.BIND_AUTO_CREATE)) {
				Log.d("DmsStartThread", "Binded Service");
				isConnected_ = true;

			} else {
				Log.d("DmsStartThread", "Bind Service Error");
			}

		}
		
		/**
		 * Returns dmsService as it is now; when null it requests a rebind, but binding is
		 * asynchronous, so this call can still return null.
		 */
		public IDmsService getDmsService() {
			Log.d("getDmsService", "into the getDmsService");
			if (dmsService == null) {
				Log.d("getDmsService", "DmsService is null!");
				ReBindService();
			}
			return dmsService;
		}
		
		@Override
		public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
			
			final String key = preference.getKey(); 

			// when internal storage is low, only the enable toggle is accepted
			if ((getInternalMemoryAvailableSize() < DMS_LOW_STORAGE_THRESHOLD) && (key!=null) && (!key.equals("key_dms_enable"))) {
				// Reached when free space is under the threshold for any keyed preference but the
				// toggle; a -1 from a failed size lookup also lands here. Returning false shows
				// only the toast.
				String message = getString(R.string.low_storage_message);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				return false;
			}
			if(key!=null){
				if(key.equals("key_dms_enable")){
					Log.e("DmsSettingMenu","DMS ENABLE CLICK");
					// The checkbox has already toggled and stored its new state before this
					// callback, so the value read here is the user's choice: false stops the
					// service, true starts it.
					sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);
					serverEnable = sp.getBoolean("key_dms_enable", false);
					
					Log.d("DmsSettingMenu", "serverEnable : "+String.valueOf(serverEnable));
					
					if(!serverEnable) { 
						
						Log.d("DmsSettingMenu", "enter serverEnable false");
						try {
							// The broad catch also covers a null dmsService, and the screen is
							// still reset to the no-status state below.
							dmsService.close(); 
							dmsService.kill();
						} catch (Exception e) {
							Log.e("DmsSettingMenu", "exception1");
						}
						refleshSelectable(DmsService.DMS_STATUS_NULL);
												
					} else { 
						
						Log.d("DmsSettingMenu", "enter serverEnable true");
						
						// Shown before the thread starts, with handlerFlg 0, so a run() posted
						// through handler dismisses this dialog.
						showPrepareDialog(true);
						DmsStartThread dmsStartThread = new DmsStartThread(handler, DmsSettingMenu.this, dmsService);
						dmsStartThread.start();
					}
					
				}else if(key.equals("key_ap")){
					Log.e("DmsSettingMenu","AP SELECT CLICK");
					wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
					wifiStatus = wifiManager.getWifiState();
					// Only a fully disabled radio starts the enable flow; every other state,
					// including enabling, opens APSettingActivity directly.
					if(wifiStatus==WifiManager.WIFI_STATE_DISABLED){
						final APSettingWiFiThread apSettingWiFiThread = new APSettingWiFiThread(wifiHandler, this);

						isAPSettingLoop = true;
						wifiDialog= new ProgressDialog(this);
						wifiDialog.setIndeterminate(true);
						wifiDialog.setTitle(R.string.ap_dialog_title);
						wifiDialog.setMessage(getString(R.string.ap_prog_dia_msg));
						// When run() dismisses the dialog after the thread ends, isLoop is still
						// true, so the stored AP is cleared and the AP screen opens; Cancel or
						// back sets isLoop false first, so the dismissal then opens nothing.
						wifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if(isLoop){
									initAPSetting();
									Intent apIntent = new Intent(DmsSettingMenu.this,APSettingActivity.class);
									startActivity(apIntent);
								}
								
							}
						});
						wifiDialog.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface d, int which){
								isLoop = false;

							}
						});
						
						wifiDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
							public void onCancel(DialogInterface d){
								isLoop = false;
							}
						});
						
						// Asks before turning Wi-Fi on; Yes shows the progress dialog and starts
						// the thread, No only closes the question.
						AlertDialog alertDia = new AlertDialog.Builder(this)
							.setTitle(R.string.ap_dialog_title)
							.setMessage(getString(R.string.ap_dialog_msg))
							.setPositiveButton(
								getString(R.string.folder_dialog_btn_positive),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d,
											int which) {
										d.dismiss();
										isLoop = true;
										wifiDialog.show();
										apSettingWiFiThread.start();
									}
								}
							)
							.setNegativeButton(
								getString(R.string.folder_dialog_btn_negative),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface d, int which) {
										d.dismiss();
										
									}
								}
							)
							.create();
						// Set before the question is answered, so a run() posted by the thread
						// targets wifiDialog.
						handlerFlg = 1;
						alertDia.show();
					}else{
						Intent apIntent = new Intent(this,APSettingActivity.class);
						startActivity(apIntent);
					}
					
				}else if(key.equals("key_folder")){
					Intent folderAct = new Intent(this,SelectFolderActivity.class);
					startActivity(folderAct);
					
				}else if(key.equals("key_dms_name")){
					   showServerNameDialog(null);				
				}
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		
		/**
		 * Free bytes on the data partition: block size times available blocks, e.g. 4096 × 100000
		 * = 409600000. Returns -1 when the data directory is null.
		 */
		private long getInternalMemoryAvailableSize() {
			long size = -1;
			File internalMemPath = Environment.getDataDirectory();
			if (internalMemPath != null) {
				StatFs fs = new StatFs(internalMemPath.getPath());

				long blockSize = fs.getBlockSize();
				long availableBlockSize = fs.getAvailableBlocks();

				size = blockSize * availableBlockSize;
			}
			return size;
		}
		
		/**
		 * putString with null removes setting_ap, so after Wi-Fi was just switched on the summary
		 * shows no selection and the toggle stays disabled until a new AP is stored.
		 */
		private void initAPSetting(){
			sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("setting_ap", null);
			editor.commit();
			
		}
		
		/**
		 * Relies on sp having been assigned, which onCreate does before its first call here.
		 */
		private void setAPSettingSummary(){
			String ap_select = sp.getString("setting_ap", null);
			p_ap_setting.setSummary((ap_select==null)?getString(R.string.apmenu_no_select):ap_select);
			p_dms_enable.setEnabled((ap_select==null)?false:true);
		}
	
		/**
		 * A null _str fills the field from the stored name; a non-null one refills it with the
		 * rejected text from showWrongServerNameDialog. The shown flag is set true before show and
		 * false on OK, Cancel or back.
		 */
		private void showServerNameDialog(String _str){
		
			   AlertDialog.Builder serverNameDialog = new AlertDialog.Builder(this);
			   serverNameDialog.setTitle(getString(R.string.edittext_dialogtitle));
			   serverNameDialog.setMessage(getString(R.string.dms_name_cmn)+getString(R.string.edittext_dialogmsg)); 
			   
			   
			   serverNameDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dg, int keyCode, KeyEvent event) {
					// Back only clears the shown flag; returning false lets the dialog handle the
					// key and close.
					if(keyCode==KeyEvent.KEYCODE_BACK){
						registShowDialogInfo(KEY_DIALOG_SERVER_NAME_SHOW, false);
					}
					return false;
				}
			 });
			   
			   LinearLayout upperLayout = new LinearLayout(this);
			   upperLayout.setOrientation(LinearLayout.VERTICAL);
			   upperLayout.setPadding(5, 0, 5, 0);
			   
			   edittext = new EditText(this);
			   edittext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			   edittext.setSingleLine();
			   // Caps the count of characters; the display width, where full-width characters
			   // count double, is checked later by CheckString.
			   InputFilter[] filterArray = new InputFilter[1];
			   filterArray[0] = new InputFilter.LengthFilter(MAX_INPUT_SERVER_NAME);
			   edittext.setFilters(filterArray);
			   sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);
			   
			   if(_str==null){
				   edittext.setText(sp.getString("key_dms_name", getString(R.string.edittext_default_name)));
			   }else{
				   edittext.setText(_str);
			   }
				
				upperLayout.addView(edittext);
			   
			   serverNameDialog.setPositiveButton(
					getString(R.string.edittext_yes_button), 
					new DialogInterface.OnClickListener()	{
						public void onClick(DialogInterface dialoginterface, int i){
							
							registShowDialogInfo(KEY_DIALOG_SERVER_NAME_SHOW, false);			
							String inputedStr = edittext.getText().toString();
							
							// An empty entry becomes the default name, so this dialog never stores
							// an empty name.
							if(inputedStr.equals("")){
								inputedStr = getString(R.string.edittext_default_name);
							}
							
							// Recorded before validation, so dialog_info holds the last entry even
							// when it is rejected.
							registShowServerName(inputedStr);
							
							// A null result means every character passed and the width stayed
							// within 40, so the name is stored and the summary updated; otherwise
							// the returned prefix is only logged and the full entry goes to the
							// wrong-name dialog.
							String retStr = CheckString.checkString(inputedStr);
							if(retStr==null){
								sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("key_dms_name",inputedStr );
								edit.commit();
								
								registShowServerName(inputedStr);
								
								p_name_setting.setSummary(getString(R.string.dms_name_cmn) + " " +  inputedStr );	
							}else{
								Log.d("checkServerName", "called checkString false : "+ retStr);
								showWrongServerNameDialog(inputedStr);
							}
							
						}
					}
			   );
			   
			   serverNameDialog.setNegativeButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						 registShowDialogInfo(KEY_DIALOG_SERVER_NAME_SHOW, false);
				
						dialoginterface.dismiss();
					}
				});
			   
		   serverNameDialog.setView(upperLayout);
		   registShowDialogInfo(KEY_DIALOG_SERVER_NAME_SHOW, true);
		   serverNameDialog.show();
		}
		
		/**
		 * Records the last entered server name in the private dialog_info file with a synchronous
		 * commit.
		 */
		private void registShowServerName(String name){
			dialoginfo = getSharedPreferences(DIALOG_INFO_PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor ed = dialoginfo.edit();
			ed.putString(KEY_DIALOG_SERVER_NAME, name);
			ed.commit();
		}
		
		/**
		 * Stores a shown or hidden flag under key in dialog_info; the callers use the name-dialog
		 * and wrong-name-dialog keys.
		 */
		private void registShowDialogInfo(String key,boolean isShow){
			 dialoginfo = getSharedPreferences(DIALOG_INFO_PREFS_NAME, MODE_PRIVATE);
			 SharedPreferences.Editor edit = dialoginfo.edit();
			 edit.putBoolean(key, isShow);
			 edit.commit();
		
		}
		
		/**
		 * OK closes this dialog and reopens the name dialog filled with the rejected name for
		 * editing; back only clears the shown flag.
		 */
		private void showWrongServerNameDialog(final String _name){
			AlertDialog namaDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.edittext_dialogtitle)
			.setMessage(getString(R.string.edittext_validatedialog_msg))
			.setPositiveButton(getString(R.string.edittext_yes_button), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dg, int which) {
					Log.d("DmsSettingMenu" ,	"dg : "+String.valueOf((dg==null)));
					dg.dismiss();
					registShowDialogInfo(KEY_DIALOG_WRONG_NAME_SHOW, false);
					showServerNameDialog(_name);
				}
				
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dg) {
					registShowDialogInfo(KEY_DIALOG_WRONG_NAME_SHOW, false);
				}
			})
			.create();
			
			registShowDialogInfo(KEY_DIALOG_WRONG_NAME_SHOW, true);
			namaDialog.show();
		}
		
	
		
		
	/**
	 * Stateless width check used by the name dialog's positive button.
	 */
	static class CheckString {
		
		// Returns null if the name is valid, otherwise the valid leading part of it.
		// Full-width characters count as 2, half-width ones as 1.
		public static String checkString(String _tarStr){
			
				// A null input returns null, the same result as a valid name.
				if(_tarStr!=null){
						String _bufStr = null;
					    String zenkakuhira = "^[ぁ-ゞ]+$";
					    String zenkakukata = "^[ァ-ヶ]+$";
					    String zenkakukigo = "^[\u3001\u3002\u30fb\u300c\u300d\uff0e\uff0f\uff20\uff0c\uff1a\uff1b\uff3f\u2010\uffe5\uff04\uff05\uff06\uff1d\uff03\uff0b\uff0a\uff0d\u30fc\uff5c\uffe3\u201d\uff3e\u2018\uff5e\uff08\uff09\uff1c\uff1e\uff5b\uff5d\uff3b\uff3d\uff01\uff1f\uff0d]+$";
					    String hankakuANK = "^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$";
					    String zenkakuAN = "^[　ａ-ｚＡ-Ｚ０-９]+$";
					    String hankakuK = "[\\p{Punct}]+";    	
					    
					    // Example: "abc" scores 1 + 1 + 1 = 3, the loop ends with i equal to the
					    // length, and null is returned.
					    char[] charArray = _tarStr.toCharArray();
					    int strLength = 0;
					    
					    int i=0;
					    for(i=0; i<charArray.length; i++){
					    			
					    	if(String.valueOf(charArray[i]).matches(zenkakuhira) 		|| 
					    			String.valueOf(charArray[i]).matches(zenkakukata)	||
					    			String.valueOf(charArray[i]).matches(zenkakukigo)	||	    			
					    			String.valueOf(charArray[i]).matches(zenkakuAN)
					    		){
					    		
					    			strLength += 2;

					    	}else if(String.valueOf(charArray[i]).matches(hankakuANK)	||
					    				String.valueOf(charArray[i]).matches(hankakuK)){
					    		
					    		strLength += 1;
					    		
					    	}else if(charArray[i]==165){
					    		strLength += 1;
					    		
					    	}else{
					    		// A character in no class ends the scan at i; e.g. "abé" stops at
					    		// i = 2 and returns "ab".
					    		break;
					    	}
					    	
					    	// Exactly 40 still passes; the character that pushes past 40 ends the
					    	// scan and is left out of the prefix. E.g. 21 full-width characters
					    	// reach 42 at i = 20, so the first 20 are returned.
					    	if(strLength > MAX_INPUT_SERVER_NAME)
					    		break;
					    }
					    // Either exit returns the prefix before i, which is empty when the first
					    // character fails; a name scanned to the end within the limit returns
					    // null.
					    if(strLength > MAX_INPUT_SERVER_NAME ||	i < charArray.length){
					    	_bufStr = _tarStr.substring(0, i);
					    	Log.d("checkServerName", "check result false : " + _bufStr);
					    }
					    return _bufStr;
				}else{
					return null;
				}
		}	    
	}
	
	
	/**
	 * handlerFlg 0 closes the prepare dialog, 1 the Wi-Fi dialog and -1 nothing; the reset to -1
	 * makes a second post harmless.
	 */
	@Override
	public void run(){					// dismisses whichever progress dialog is currently shown
		if(handlerFlg == 0){
			dialog.dismiss();
		}else if(handlerFlg == 1){
			wifiDialog.dismiss();
		}
		handlerFlg = -1;
		
	}
	
	/**
	 * Static so it can be set without an instance; the next onStart of this activity shows the
	 * folder-change dialog and clears it.
	 */
	public static void setChangeFolder(boolean _isChange){
		isChangeFolder = _isChange;
	}
	
	/**
	 * Confirming flips key_folder between folder_phone and folder_sd, where an absent key counts
	 * as folder_phone and becomes folder_sd. If the service reports a status other than
	 * DMS_STATUS_NULL, it is restarted through DmsStartThread behind a prepare dialog with
	 * isDlnaTap false, so cancelling only sends cancel(); with no service or a RemoteException
	 * nothing restarts.
	 */
	public  void showFolderChangeDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.list_pref_title)
		.setMessage(getString(R.string.folder_dialog_msg))
		.setPositiveButton(
			getString(R.string.folder_dialog_btn_positive),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dg, int which) {		
					sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor edit = sp.edit();
					if(sp.getString("key_folder","folder_phone").equals("folder_phone")){
						edit.putString("key_folder", "folder_sd");
						edit.commit();
						p_folder_setting.setSummary(getString(R.string.folder_sd_msg));
					}else{
						edit.putString("key_folder", "folder_phone");
						edit.commit();
						p_folder_setting.setSummary(getString(R.string.folder_phone_msg));
					}
					
					int dmsStatus = DmsService.DMS_STATUS_NULL;
					
					if(dmsService != null){
						try {
							dmsStatus = dmsService.getstatus();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					dg.dismiss();
					if(dmsStatus!=DmsService.DMS_STATUS_NULL){
						Log.d("DmsSettingMenu", "called open()");
						showPrepareDialog(false);
						DmsStartThread dmsStartThread = new DmsStartThread(handler, dmsSettingMenu, dmsService);
						dmsStartThread.start();
					}
					Log.d("OpenStartDms", "called openStartDms from folderDialog");
					
					
				}
			}
		)
		.setNegativeButton(
			getString(R.string.folder_dialog_btn_negative),
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dg, int which) {
					dg.dismiss();
				}
				
			}
		)
		.create();
		
		dialog.show();
	}
	
	/**
	 * Remembers its value when the dialog opens and, after a positive close that changed it, asks
	 * for confirmation through showFolderChangeDialog; the summary is refreshed on every close.
	 */
	class MyListPreference extends ListPreference{
		
		 private String preKey;
		 private String selectedKey;
		 private int tapWhich;
		
		
		 public MyListPreference(Context context){
			 super(context);
			 Log.d("List", "call MyListPrefernce");
		 }
		 
		 @Override
		 protected View onCreateDialogView(){
			 preKey = getValue();
			 Log.d("List", "call onCreate() sp : " + preKey);
			 return super.onCreateDialogView();
		 }
		 
		 @Override
		 public void onClick(DialogInterface dialog, int which){
			 super.onClick(dialog, which);
			 tapWhich = which;
			 
		 }
		 
		 @Override
		 protected void onDialogClosed(boolean positiveResult) {
			Log.d("List","call onDialogClosed()");
			super.onDialogClosed(positiveResult);
			
			// BUTTON1 is the positive button; tapWhich holds the last click, so only a positive
			// close with a value differing from the one at open shows the folder dialog.
			if(tapWhich==DialogInterface.BUTTON1){
				selectedKey  = getValue();
				if(!preKey.equals(selectedKey)){
				  	showFolderChangeDialog();
				  	Log.i("List","show dialog "+preKey + " : "+selectedKey);					
				}
			}
			 // Same rule as onCreate: only "folder_sd" shows the SD summary.
			 boolean folderCheck = getValue().equals("folder_sd")?true:false;
			 setSummary(folderCheck ? getString(R.string.folder_sd_msg) : getString(R.string.folder_phone_msg));
			 
			 
		 }
	}
	
	
	@Override
	public void onStart(){
		
		super.onStart();
		
		Log.e("DmsSettingMenu", "onStart()");
		
		
		if(isChangeFolder) {
			showFolderChangeDialog();
			isChangeFolder = false;
		}

		
	}
	@Override
	protected void onResume(){
		super.onResume();
		
		Log.e("DmsSettingMenu", "onResume()");
		
		setAPSettingSummary();
		
		// Built lazily; onPause nulls statusReceiver, so each resume registers a new receiver.
		if(iconChangeFilter == null){

			iconChangeFilter = new IntentFilter("jp.co.welrirel.android.dlna.dms.intent.action.DMS_STATUS_CHANGE");
		}
		if(statusReceiver == null){

			statusReceiver = new DMSActivityIntentReciever();
		}

		registerReceiver(statusReceiver, iconChangeFilter);
		// onPause unbound the service; bind it again
		if (!isConnected_) {
			ReBindService();
		}
		
		Log.d("XDMS", "regist");
		// Broadcasts sent while paused are not replayed, so the status is read directly; right
		// after a rebind dmsService may still be the static value from before, or null.
		if(dmsService != null){
			try {
				int state = dmsService.getstatus();
				Log.e("XDMS","state:"+state);

				refleshSelectable(state);

			} catch (RemoteException e1) {
				Log.e("XDMS","can't get dmsService's status");
				e1.printStackTrace();
			}
		}
		
	}
	
	
	@Override
	protected void onPause(){
		super.onPause();
		
		Log.e("DmsSettingMenu", "onPause()");
		if(isConnected_){
			// Unbinds only once a binder has arrived; if the bind is still pending, isConnected_
			// stays true and onResume will not bind again.
			if(dmsService != null){
				unbindService(conn);
				isConnected_ = false;
			}
			Log.d("DmsSettingMenu", "onPause isConnected - " + String.valueOf(isConnected_));
		}
		
		// Both receivers are nulled after unregistering, so the next registration creates a fresh
		// one and no receiver is unregistered twice.
		if(statusReceiver != null){
			unregisterReceiver(statusReceiver);
			statusReceiver = null;
		}
		
		if(wifiReceiver != null){
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		

		Log.d("XDMS", "unregist");
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.e("DmsSettingMenu", "onStop()");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DmsSettingMenu", "onDestroy() ");

	}
	
	
	/**
	 * RUN disables the AP, folder and name settings; READY only changes the toggle's summary; STOP
	 * re-enables them, shows the stopped summary and checks the toggle if needed; NULL re-enables
	 * them and unchecks the toggle without touching its summary. Any other value changes nothing
	 * but is still logged.
	 */
	public void refleshSelectable(int status){
		
		Log.e("DmsSettingMenu", "called by status : " + String.valueOf(status));
		if(p_ap_setting!=null&&p_folder_setting!=null&&p_name_setting!=null){

			if(status==DmsService.DMS_STATUS_RUN){
				p_ap_setting.setEnabled(false);
				
				p_folder_setting.setEnabled(false);
				
				p_name_setting.setEnabled(false);
				
				p_dms_enable.setSummary(R.string.dlna_work_msg_run);
			}else if(status == DmsService.DMS_STATUS_READY){
				
				p_dms_enable.setSummary(R.string.dlna_dialog_title);
				
			}else if(status == DmsService.DMS_STATUS_STOP){
				p_ap_setting.setEnabled(true);
				p_folder_setting.setEnabled(true);
				p_name_setting.setEnabled(true);
				p_dms_enable.setSummary(R.string.dlna_work_msg_stop);
				if(!p_dms_enable.isChecked() )
					p_dms_enable.setChecked(true);
				
			}else if(status == DmsService.DMS_STATUS_NULL){
				
				p_ap_setting.setEnabled(true);
				p_folder_setting.setEnabled(true);
				p_name_setting.setEnabled(true);
				p_dms_enable.setChecked(false);
				
			}
			
			Log.i("DmsSettingMenu", "summaryChange to : " + String.valueOf(status));	
		}else{
			Log.e("DmsSettingMenu", " something preference false");
		}
	}

}
