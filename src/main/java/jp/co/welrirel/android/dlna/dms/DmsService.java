/*
 * Runs a media server backed by a native binary and keeps it in step with Wi-Fi and storage
 * mounts. onCreate stops any leftover server process, copies the binary and icons out of the
 * assets, and creates the Dms wrapper. open() collects the mounted storage into mountStorage and
 * builds a topdir tree of Photo, Music and Video folders for each medium. It then launches the
 * binary and enters READY; a worker thread later calls dmsopen, which symlinks the media folders
 * into topdir, hands topdir to the library and starts FileObservers that push added and removed
 * files into it. Status changes pass through setStatus, which manages locks, the notification and
 * broadcasts; the statusChangingFlg spin allows one transition at a time.
 */
package jp.co.welrirel.android.dlna.dms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.welrirel.android.dlna.dms.lib.Dms;
import jp.co.welrirel.android.dlna.dms.lib.DmsContentProfile;
import jp.co.welrirel.android.dlna.dms.lib.DmsInfo;

/**
 * Long-lived service that owns the native server process, the status machine (NULL, READY, STOP,
 * RUN) and the file watchers; onStart intents and bound clients drive it.
 */
public class DmsService extends Service {
    
    /** WifiManager */
    private static WifiManager wifimanager;
    
    
    /**
     * Phone root watched by initTopOrDcimObserver when the folder preference is folder_phone; if
     * it is missing, the package directory is used instead.
     */
    private static final String TOP_PATH_DATA_LOCAL = "/sdcard/";
    /**
     * Set by makeFolder to topDir's absolute path plus a trailing slash, for example
     * "/data/data/<pkg>/topdir/"; it stays empty until makeFolder first runs, and dmsopen passes
     * it to setTopContainer.
     */
    private static String TOP_PATH = "";
    
    /**
     * Holds one of the DMS_STATUS_* values and is written only through setStatus; it is static, so
     * every path in the process reads the same state.
     */
    public static int dmsStatus = 0;
    
    /**
     * Root watched by initTopOrDcimObserver when the folder preference is anything other than
     * folder_phone.
     */
    private static String SD_CARD_TOP_PATH = "/sdcard2/";
    /**
     * Preference handle that several methods fetch again with MODE_MULTI_PROCESS, so they see
     * settings written by the settings screen in another process.
     */
    protected static SharedPreferences sp = null;
    protected static String apName = null;
    
    /** DMS setting data(getting)*/
    private static boolean dlnaServerStart = false;
    /**
     * Server name, folder choice and enable flag; readPreferenceData refreshes them before each
     * prepare and on every SD event.
     */
    private static String friendryName = null;
    private static String filepath = null;
    private static boolean sdCardIn = false;
    /**
     * Guard taken by every setStatus* transition; each one spins in 50 ms steps until it is false,
     * sets it, and clears it on every exit path.
     */
    private static boolean statusChangingFlg = false;
    
    /**
     * Library wrapper created in init(); every native add, delete, open, close, cancel and kill
     * goes through it.
     */
    private static Dms dms = null;
    private SharedPreferences assetsInfoPreference = null;    
    /**
     * Set in onCreate so the static helpers isWiFiStatus, isAPNameAgreement and isCheckSD can
     * reach a Context.
     */
    private static DmsService thisObj = null;
    
    private WifiManager.MulticastLock multicastLock;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
 
    /**
     * True once open() has launched the native binary; dmskill clears it, so the next open()
     * launches the binary again instead of only re-preparing.
     */
    private static boolean DMSProcessFlag = false;
       
    /**
     * Set by setStatusDisable to end the dmsopen and dmsclose retry loops early;
     * setStatusPreparing clears both flags, and setStatusRunning clears whichever one is set after
     * a successful open.
     */
    protected boolean cancelFlg = false;
    protected boolean closeFlg = false;
    public OpenStartDms openthread;
    private ReStartDms thread; 
    private File shareTopPath = null;
    private File topDir = null;
    /**
     * Link names under topdir/<branch>/, index-aligned with LINKED_PATH_ARRAY in makeSymbolicLink;
     * entry i points at the i-th source folder on the mount, so both arrays must keep the same
     * order and length.
     */
    private static final String[] SYMBOLIC_PATH_ARRAY = {   "Photo/picture",
                                                            "Photo/DCIM",
                                                            "Photo/other",
                                                            "Music/music",
                                                            "Music/sound",
                                                            "Music/BeatJam",
                                                            "Music/other",
                                                            "Video/movie",
                                                            "Video/DCIM",
                                                            "Video/other"};
    /**
     * Observer list used by the top and DCIM watchers when they register new folders; it is
     * separate from the per-medium lists in mountStorage.
     */
    private List<FileObserver> observers = new ArrayList<FileObserver>();
    private String packageTopName = null;
    private TopFolderObserver mTopObserver = null;
    
    private DcimFolderObserver mDcimObserver = null;

    
    /*
    *説明：　　   comparator
    *内容：    　比較用
     */
    private Comparator comparator = new Comparator(){
        // Reverses natural File order (f2 against f1), so sorting with it yields descending
        // pathnames.
        public int compare(Object _o1, Object _o2) {
            File f1 = (File)_o1;
            File f2 = (File)_o2;
            return f2.compareTo(f1);
        }
    };
    

    /**
     * Deepest level that gets an observer; makeObserveTarget and addAndStartObserver reject deeper
     * folders, and SymbolicFolderObserver stops descending at this level.
     */
    private static final int MAX_HIERARCHY = 4;
    /**  画像ファイル等媒体の格納されるフォルダ名前 */
    private static final String FOLDER_PATH_PHOTO = "Photo";
    private static final String FOLDER_PATH_MUSIC = "Music";
    private static final String FOLDER_PATH_VIDEO = "Video";
    private static final String FOLDER_PATH_TOP = "topdir";

    
    /** {mount path, sub directory under topdir} */
    private static final String[][] SD_Path =
    {
        {"/mnt/sdcard" , "/"},
    };

    /**
     * Level assigned to each link folder; with the single SD_Path entry this is 2, so observers
     * cover the link folder (2), its children (3) and grandchildren (4).
     */
    private static final int MY_HIERARCHY = SD_Path.length <=1 ? 2 : 3;

    // native DMS library
    static {
        // Loaded in the static initializer so the native methods Dms needs are bound before any
        // service instance exists.
        System.loadLibrary("AndroidDMS_UI");
    }
                                    
    /**
     * Sticky broadcast carrying "icon_visible" and, from setStatus, a "status_intent" that
     * launches the settings screen.
     */
    public static final String ACTION_DLNA_CHANGED = "jp.co.welrirel.android.intent.action.DLNA_CHANGED";
    
    
    public static final int ICON_STATUS_DMS_STOP       = 19;
    public static final int ICON_STATUS_DMS_PREPARE    = 20;
    public static final int ICON_STATUS_DMS_START      = 21;
    
    
    /**
     * Source folders relative to a mount root; makeSymbolicLink links them into topdir, and
     * getprofile maps request paths back onto the same links.
     */
    private static final String BEATJAM_PATH_LINKED 
                                = "/PRIVATE/BeatJam";
    private static final String MUSIC_PATH_LINKED   
                                = "/PRIVATE/SHARP/CM/MUSIC";
    private static final String SOUND_PATH_LINKED  
                                = "/PRIVATE/SHARP/CM/SOUND";
    private static final String CM_MOVIE_PATH_LINKED   
                                = "/PRIVATE/SHARP/CM/MOVIE";                        
    private static final String PICTURE_PATH_LINKED 
                                = "/PRIVATE/SHARP/CM/PICTURE";
    private static final String DCIM_PATH = "DCIM";
    private static final String DCIM_PATH_LINKED = "/DCIM";
    private static final String CAMERA_PATH_LINKED = "/DCIM";
    private static final String VDCIM_LOWER_PATH = "/DCIM";
    private static final String CAMERA_LOWER_PATH = "/DCIM";

    private static final String BEATJAM_LOWER_PATH = "/BeatJam";
    private static final String MUSIC_LOWER_PATH = "/music";
    private static final String SOUND_LOWER_PATH = "/sound";
    private static final String CM_MOVIE_LOWER_PATH = "/movie";
    private static final String PICTURE_LOWER_PATH = "/picture";
    /**
     * All the "other" source constants name the same senddata folder, so getprofile uses the file
     * extension to choose Photo, Music or Video for it.
     */
    private static final String OTHER_PHOTO_PATH_LINKED =
                                    "/PRIVATE/SHARP/CM/.DLNA/senddata";

    private static final String OTHER_LOWER_PATH = "/other";
    private static final String OTHER_PATH_LINKED =
                                    "/PRIVATE/SHARP/CM/.DLNA/senddata";
    private static final String OTHER_VIDEO_PATH_LINKED =
            "/PRIVATE/SHARP/CM/.DLNA/senddata";
    private static final String OTHER_MUSIC_PATH_LINKED =
            "/PRIVATE/SHARP/CM/.DLNA/senddata";

    
    /**
     * Null until makeSymbolicLinkOnlyOther assigns it; addAndStartObserverOnlyOther reads it and
     * must run afterwards.
     */
    private String[] SYMBOLIC_PATH_ARRAY_OTHER;

    public static final String KEY_DMS_ENABLE  = "key_dms_enable";
    public static final String KEY_DMS_NAME    = "key_dms_name";
    public static final String KEY_FOLDER      = "key_folder";
    public static final String KEY_FOLDER_SD   = "folder_sd";
    public static final String KEY_RESET       = "key_dms_reset";
    public static final String KEY_ASSETS      = "key_assets";
    public static final String ASSETS_INFO_PREF_NAME = "assetsInfoPref";
    public static final String KEY_SETTING_AP          = "setting_ap";
    public static final String KEY_FOLDER_PHONE    = "folder_phone";
    public static final String KEY_NOTIFICATION_STATUS   = "notification_status";
    public static final String KEY_START_SERVICE         = "action";
    public static final String KEY_START_SERVICE_ACTIVITY= "bootFromActivity";
    public static final String KEY_START_SERVICE_FROM    = "action_from";
    public static final String KEY_AP          = "key_ap";

    /**
     * Intent actions and extra key that onStart handles (delete one item, reset settings) and the
     * broadcast sent when a reset is complete.
     */
    static final String ACTION_DMS_DELETE_DATA 
                    = "jp.co.welrirel.android.dlna.dms.action.DMS_DELETE_DATA";
    static final String ACTION_RESET_SETINGS
                    = "jp.co.welrirel.android.dlna.dms.ResetSettings";
    static final String ACTION_COMPLETE_RESET_SETINGS
                    = "jp.co.welrirel.android.dlna.dms.CompleteResetSettings";                    
    static final String KEY_DMS_DELETE_DATA    = "FILE_PATH";
    
    /**
     * One accepted mounted volume: its mount path, its branch under topdir taken from SD_Path, and
     * the observers watching its links; addMountStorage makes the list a CopyOnWriteArrayList
     * because observer threads append to it while other code iterates it.
     */
    class MountMedia {
        public String mountMediaPath;
        public String symbolicLinkDir;
        public List<FileObserver> observers;
    }
    
    /**
     * 説明：　　mountStorage
     * 内容：　　現在接続済みのマウントメディア。
     */
    public List<MountMedia>
            mountStorage = new ArrayList<MountMedia>();

    public void onCreate(){
        // Runs once per service instance; removes a leftover native process first, so the launch
        // in open() does not meet an old server.
        Log.e("DmsService", "onCreate()");

        thisObj = this;
        // Runs "ps ndk_dms"; the first output line is the header, the second is the first match,
        // and its second whitespace-separated column is the PID passed to kill -9.
        String[] cmd = new String[] {"ps","ndk_dms"};
        Process p;
		try {
			p = Runtime.getRuntime().exec(cmd);


            InputStream is = p.getInputStream();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(is));
            String strResult;
            // Discards the ps header line so that strResult is the first process row, or null when
            // no process matched.
            br.readLine();
            strResult= br.readLine();
            p.destroy();

            // a remaining ndk_dms process is killed
            if (strResult != null) {
                // For a row such as "app_12  4321  100 ...", array[1] is "4321".
                String[] array = strResult.trim().split("\\s+");
                String[] cmd2 = new String[] {"kill","-9",array[1]};
                p = Runtime.getRuntime().exec(cmd2);
                Log.d("DmsService", "Exist ndk_dms process.");
                Intent statusIconIntent = new Intent(ACTION_DLNA_CHANGED);
                statusIconIntent.putExtra("icon_visible", false);
                sendStickyBroadcast(statusIconIntent);

	            // After the kill, setStatus(DMS_STATUS_NULL) hides the indicator and releases
	            // locks, but only if the static status still holds another value.
	            sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",MODE_MULTI_PROCESS);
	            setStatus(DMS_STATUS_NULL);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
        super.onCreate();
        // On a machine that fails the boot check, init() never runs and dms stays null; onStart
        // stops the service and onBind returns null in that case.
        if(!DmsUtil.isBootableMachine()){
            return;
        }
        
        // Parent of the files directory plus a slash, for example "/data/data/<pkg>/"; it is the
        // base for files/ndk_dms and for topdir.
        packageTopName = getFilesDir().getParent() + "/";
        init();
        assetsInfoPreference = getSharedPreferences(ASSETS_INFO_PREF_NAME, MODE_PRIVATE);
        boolean isAssetsSuccess = assetsInfoPreference.getBoolean("key_assets", false);
        Log.d("DmsService", "isAssets : " + String.valueOf(isAssetsSuccess));
        
        // The binary is copied again when no copy has ever succeeded or when the system package's
        // modification time differs from the copied binary's.
        File fs =  new File("/system/app/SharpDMS.apk");
        File fn = new File(packageTopName + "files/ndk_dms");
        long lst = fs.lastModified();
        long lnt = fn.lastModified();
   
        // the assets are copied again when the apk differs from the copied binary
        if(!isAssetsSuccess || lst != lnt){
            Log.d("DmsService", "update ndk_dms.");
            copyFiles();
            // Stamps the copy with the package's time so the next onCreate finds the two times
            // equal and skips copying.
            fn.setLastModified(lst);
        }
        // Starts with the indicator hidden: a sticky broadcast on devices that pass the DmsUtil
        // check, otherwise by cancelling the notification id that setStatus posts under.
        if (DmsUtil.isSharp()) {
        	Intent statusIconIntent = new Intent(ACTION_DLNA_CHANGED);
        	statusIconIntent.putExtra("icon_visible", false);
        	sendStickyBroadcast(statusIconIntent);          			
        }else{
        	NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    		manager.cancel(R.string.app_name);
        }

    }
    
   private void setWiFiLock(){
    	// Each lock is created once and reused; the isHeld checks mean repeated entries into RUN
    	// acquire each lock only once.
    	if(wifimanager == null) {
    		wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } 
    	
        if(multicastLock == null) {
            multicastLock = wifimanager.createMulticastLock("DMS multicastLock");
        }
        if(!multicastLock.isHeld())
        {
            multicastLock.acquire();
            Log.d("DmsService", "	: set multicastLock " + multicastLock.isHeld());
        }
        
        if(wakeLock == null) {
        	wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
        	.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DMS wakeLock");
        }
            if(!wakeLock.isHeld())
            {
                wakeLock.acquire();
                Log.d("DmsService", "	: set wakeLock " + wakeLock.isHeld());
        }
            
        if(wifiLock == null) {
            wifiLock = wifimanager.createWifiLock("DMS wifiLock");
        }
            if(!wifiLock.isHeld())
            {
                wifiLock.acquire();
                Log.d("DmsService", "	: set wifiLock " + wifiLock.isHeld());
        }

    }

    private void releaseWiFiLock(){
           // Called only when the status becomes NULL, so READY and STOP keep the Wi-Fi lock while
           // wake and multicast locks are released.
           if((wifiLock != null) && wifiLock.isHeld())
            {
                wifiLock.release();
                Log.d("DmsService", "	: release wifiLock " + wifiLock.isHeld());
            }
    }
    
    /**
     * ウェイクロックとマルチキャストロックの解放。
     */
    private void releaseMulticastLock(){
        // Releases the wake lock as well as the multicast lock; setStatus calls it for every
        // status other than RUN.
        if((wakeLock != null) && wakeLock.isHeld())
        {
            wakeLock.release();
            Log.d("DmsService", "	: release wakeLock " + wakeLock.isHeld());
        }
        if((multicastLock != null) && multicastLock.isHeld())
        {
            multicastLock.release();
            Log.d("DmsService", "	: release multicastLock " + multicastLock.isHeld());
        }
    }
    
    /*
     *説明：　　   copyFiles.
     *内容：    　assets内データ コピー。
     */
    private void copyFiles(){
        // Any IOException returns before chmod and before key_assets is set, so open() sees the
        // flag false, retries the copy and disables the server if it fails again.
        try {
            copyFileFromAssets("ndk_dms");
            copyFileFromAssets("epeg");
            copyFileFromAssets("DeviceIcon-l.jpg");
            copyFileFromAssets("DeviceIcon-l.png");
            copyFileFromAssets("DeviceIcon-s.jpg");
            copyFileFromAssets("DeviceIcon-s.png");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Mode 700 lets the app's own user execute the copied binaries, which ExecuteUnix and the
        // library need.
        executeCommand("chmod 700 " + packageTopName + "files/ndk_dms");
        executeCommand("chmod 700 " + packageTopName + "files/epeg");
        
        Log.d("DmsService", " call getApplicationContext() : " + getApplicationContext().toString());

        // commit() writes synchronously, so open() re-reading key_assets immediately afterwards
        // sees true.
        Editor edit = assetsInfoPreference.edit();
        edit.putBoolean("key_assets", true);
        edit.commit();
        
        Log.d("DmsService", "assets copy done preference to : " + String.valueOf(assetsInfoPreference.getBoolean("key_assets", false)));
    }
    
    public void copyFileFromAssets(String srcFilePath) throws IOException
    {
        // Copies one asset to the files directory under the same name, replacing any earlier copy;
        // an IOException from open or copy is passed to the caller after both streams are closed.
        Log.d("assets", "srcFile : " + srcFilePath);
        AssetManager as = getResources().getAssets();
        InputStream input = null;
        OutputStream output = null;
        String[] files = null;
        try {
            // Lists the "process" asset folder only to log its entries.
            files = as.list("process");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        for (int i=0;i<files.length;i++) {
            Log.i("assets", files[i]);
        }
        try
        {
           input = as.open(srcFilePath);
           Log.d("assets", "as.open() : " + input.toString());
           output = openFileOutput(srcFilePath, MODE_PRIVATE);
            final int DEFAULT_BUFFER_SIZE = 4096;
            final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int length;
            // Copies in 4096-byte chunks until read returns -1; for example, a 10000-byte asset
            // takes writes of 4096, 4096 and 1808.
            while (-1 != (length = input.read(buffer))) {
                output.write(buffer, 0, length);
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            if (input != null) input.close();
            if (output != null) output.close();
        }
        Log.d("assets", "copyFileFromAssets finished");
    }
    
    
 /**
 * 説明：       コマンドの実行。
 */
private void executeCommand(String _command) {
    
    // Runtime.exec(String) splits the command on whitespace and runs it without a shell; waitFor
    // blocks until the command ends, and the exit code is ignored.
    if (_command != null) {
        try {
            Runtime.getRuntime().exec(_command).waitFor();
            Log.d("exeCommand", "Execute command - " + _command);
        }
        catch (IOException e) {
            Log.e("exeCommand", "ExecuteCom IOexception");
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    } 
}
    
    /**
     * Any nonzero library result becomes a DmsException carrying the code; callers pass folders
     * with a trailing "/" and plain files without one.
     */
    private void dmsadd(String _filePath) throws DmsException {
        int ret = dms.addContent(_filePath);
        if(ret != 0)
        {
            Log.d("DmsService", "dmsadd() error: ret" + ret);
            throw new DmsException("add error:" + ret);
        }
    }

    /**
     * Removes a path from the library's content; a nonzero result becomes a DmsException, which
     * callers log and ignore.
     */
    private void dmsdel(String _filePath) throws DmsException {
        int ret = dms.delContent(_filePath);
        if(ret != 0)
        {
            Log.d("DmsService", "dmsdel() error");
            throw new DmsException("del error");
        }
    }

    /**
     * 説明：      監視対象のフォルダを階層ごとに登録する。
     */
    private void makeObserveTarget(List<FileObserver> _obs,
                                    File _targetDir, int _hierarchy) {
        // Depth-first walk that builds, but does not start, an observer for each folder from
        // _hierarchy down to MAX_HIERARCHY; starting from level 2, levels 2, 3 and 4 are added and
        // level 5 is rejected.
        if (_hierarchy > MAX_HIERARCHY) {
            Log.d("Observer", "makeTarget hierarchy : " + String.valueOf(_hierarchy) + " not add target");
            return; 
        } else {
            _obs.add(new SymbolicFolderObserver(_targetDir.getAbsolutePath(), _hierarchy, _obs));
            Log.d("Observer", "hierarchy :" + String.valueOf(_hierarchy) + " add :" + _targetDir.getAbsolutePath());
        }
        // listFiles returns null for an unreadable folder or one that is not a directory; that
        // branch then ends after its own observer.
        File[] files = _targetDir.listFiles();
        if (files == null) {
            return;
        }
        
        int hierarchy = _hierarchy + 1;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                makeObserveTarget(_obs, files[i], hierarchy);
            }
        }
    }
    
    /**
     * Builds observers for every existing link folder of one medium, then starts them together
     * with the shared top/DCIM watcher; paths that are not in mountStorage are only logged.
     */
    private void initObservers(String mountPath) {
        
        Log.i("Observer", "initObservers");
        
        int pos = 0;
        while (pos < mountStorage.size()) {
        	if (mountStorage.get(pos).mountMediaPath.equals(mountPath)) {
        		break;
        	}
        	pos++;
        }
        
        if (pos < mountStorage.size()) {
            Log.d("Observer", "initObservers() MY_HIERARCHY : " + MY_HIERARCHY);
            for (int index = 0; index < SYMBOLIC_PATH_ARRAY.length; index++) {
                File symbolic = new File(topDir.getAbsolutePath() + mountStorage.get(pos).symbolicLinkDir + SYMBOLIC_PATH_ARRAY[index], "");
                Log.d("Observer", "initObservers() symbolicLinkDir : " + symbolic.getAbsolutePath() + " " + symbolic.exists());
                // Only existing links are walked; makeSymbolicLink creates a link only when its
                // source folder exists on the mount.
                if (symbolic.exists()) {
                    makeObserveTarget(mountStorage.get(pos).observers, symbolic, MY_HIERARCHY);
                }
            }
            startObservers(pos);
        } else {
        	Log.e("Observer", "Mount media is not exist.");
        }
    }
    
    /**
     * topdir直下またはDCIMの監視を準備する
     */
    private void initTopOrDcimObserver(){
        // Chooses exactly one watcher: the DCIM folder when it already exists, otherwise the root,
        // so the root watcher can pick up DCIM when it is created.
        mTopObserver = null;
        mDcimObserver = null;
        
        String topPath = null;
        if(sp.getString(KEY_FOLDER, KEY_FOLDER_PHONE).equals(KEY_FOLDER_PHONE)){
            topPath = TOP_PATH_DATA_LOCAL;
            File topDir = new File(topPath);
            if(!topDir.exists()){
                topPath = packageTopName;
            }
        }else{
        	topPath = SD_CARD_TOP_PATH;
        }
        
        String dcimPath = topPath + DCIM_PATH;
        File dcimDir = new File(dcimPath);
        if(dcimDir.exists()){
            mDcimObserver = new DcimFolderObserver(dcimPath);
        }else{
            mTopObserver = new TopFolderObserver(topPath);
        }
    }
    
    
    /**
     * pos must be a valid index into mountStorage; the top and DCIM watchers are shared across
     * media and are started on each call.
     */
    private void startObservers(int pos) {

        Log.i("Observer", "Start Observer");

        if (mTopObserver != null) {
            mTopObserver.startWatching();
        }
        if (mDcimObserver != null) {
            mDcimObserver.startWatching();
        }

        for (int index = 0; index < mountStorage.get(pos).observers.size(); index++) {
            mountStorage.get(pos).observers.get(index).startWatching();
        }
    }

    /**
     * Stops the shared top/DCIM watchers and every observer of the medium, then empties its list
     * so the next initObservers builds a fresh set.
     */
    private void stopObservers(String stopStorage) {
        
        Log.i("Observer", "Stop Observer");

        
        int pos = 0;
        while (pos < mountStorage.size()) {
        	if (mountStorage.get(pos).mountMediaPath.equals(stopStorage)) {
        		break;
        	}
        	pos++;
        }
        
        if (pos >= mountStorage.size()) {
        	Log.e("Observer", "Mount media is not exist.");
        	return;
        }
        
        
        if (mTopObserver != null) {
            mTopObserver.stopWatching();
        }
        if (mDcimObserver != null) {
            mDcimObserver.stopWatching();
        }
        
        for (int index = 0; index < mountStorage.get(pos).observers.size(); index++) {
            Log.i("Observer", "Stop Observer : " + mountStorage.get(pos).mountMediaPath);
            mountStorage.get(pos).observers.get(index).stopWatching();
        }
        mountStorage.get(pos).observers.clear();
    }
    
    class SymbolicFolderObserver extends FileObserver {
        /**
         * The flags are distinct single bits, so adding them equals OR-ing them.
         */
        private static final int MASK = FileObserver.CLOSE_WRITE+FileObserver.CREATE+FileObserver.DELETE+FileObserver.MOVED_FROM+FileObserver.MOVED_TO;
        private String absolutePath;
        private int mHierarchy = 1;
        private List<FileObserver> mObs;
        /**
         * Watches one link folder or a folder below it; mObs is the owning medium's list, so
         * observers for subfolders join the same list and stopObservers stops them together.
         */
        public SymbolicFolderObserver(String aAbsPath, int aHierarchy, List<FileObserver> aObs) {
            super(aAbsPath, MASK);
            
            //親フォルダのパスは末尾が'/'になるように管理します。
            absolutePath = aAbsPath+"/";
            mHierarchy = aHierarchy;
            mObs = aObs;
        }

        @Override public void onEvent(int event, String path) {

            Log.d("FileChecker", "onEvent[IN] /path:" + path);
            //nullや.thumbdata、.thumbnailsの場合スルー
            if (path == null || path.startsWith(".thumbdata") || path.indexOf(".thumbnails") != -1 || absolutePath.endsWith(".thumbnails/")) {
                Log.d("FileChecker", "onEvent[OUT] /paht is thumbnails or null");
                return;
            }

            //=== FILE CLOSE_WRITE EVENT ===
            if((event & FileObserver.CLOSE_WRITE) != 0){
                try {
                    dmsadd(absolutePath + path);
                    Log.d("FileChecker", "CLOSE_WRITE : " + absolutePath + path);
                }catch (DmsException e) {
                    Log.e("FileChecker", "Observer CLOSE_WRITE Exception");
                }
            }
            
            //=== FILE DELETE_EVENT ===
            if((event & FileObserver.DELETE) != 0){
                try {
                    dmsdel(absolutePath + path);
                    Log.d("FileChecker", "DELETED : " + absolutePath + path);
                } catch (DmsException e) {
                    Log.e("FileChecker", "Observer DELETE Exception");
                }
            }
            
            //=== MOVED_FROM EVENT ===
            if((event & FileObserver.MOVED_FROM) != 0){
                try {
                    dmsdel(absolutePath + path);
                    Log.d("FileChecker", "MOVED_FROM : " + absolutePath + path);
                } catch (DmsException e) {
                    Log.e("FileChecker", "Observer MOVED_FROM Exception :" + path);
                }                           
            }
            
            //=== MOVED_TO EVENT ===
            if((event & FileObserver.MOVED_TO) != 0){
                try {
                    dmsadd(absolutePath + path);
                    Log.d("FileChecker", "MOVED_TO : " + absolutePath + path);    
                } catch (DmsException e) {
                    Log.e("FileChecker", "Observer MOVED_TO Exception :" + path);
                }
            }
            
            
            //=== DIRECTORY CREATE EVENT ===
            if (((event & FileObserver.CREATE) != 0)) {
                Log.e("FileChecker", "CREATE :" + path);
                File dir = new File(absolutePath + path);
                if (dir.isDirectory()) {
                    Log.e("FileChecker", "CREATE DIRECTORY");
                    try {
                        dmsadd(absolutePath + path + "/");
                        Log.d("FileChecker", "CREATE　DIRECTORY: " + absolutePath + path + "/");
                        if(mHierarchy < MAX_HIERARCHY)
                        {
                            addAndStartObserver(mObs, new File(dir.getAbsolutePath()), mHierarchy+1);
                        }
                    } catch (DmsException e) {
                        Log.e("FileChecker", "Observer CREATE DIRECTORY Exception :" + path + "/");
                    }
                }
            }
        }
    }

    /**
     * Watches the chosen root only for CREATE, waiting for DCIM to appear; it then hands watching
     * over to a DcimFolderObserver and retires itself.
     */
    private class TopFolderObserver extends FileObserver{
        private String mAbsolutePath;

        private TopFolderObserver(String aAbPath) {
            super(aAbPath, FileObserver.CREATE);
            mAbsolutePath = aAbPath;
        }

        @Override public void onEvent(int event, String path) {

            Log.d("FileChecker", "TopFolderObserver event" + String.valueOf(event) + "path:" + path);
            if((event &FileObserver.CREATE)!=0){
                Log.d("FileChecker", "in TopFolderObserver:create");
                if(path.equals(DCIM_PATH)){
                    String dcimPath = mAbsolutePath + DCIM_PATH;
                    File dcim = new File(dcimPath);
                    if(dcim.isDirectory()){
                        Log.e("FileChecker", "created DCIM");
                        // The new DCIM watcher starts before this one stops, and mTopObserver is
                        // cleared so that later start and stop calls skip the retired watcher.
                        mDcimObserver = new DcimFolderObserver(dcimPath);
                        mDcimObserver.startWatching();
                        stopWatching();
                        mTopObserver = null;
                        File[] files = dcim.listFiles();
                        if (files == null) {
                            Log.d("FileChecker", "Dcim's child is null");
                        }else{
                            Log.d("FileChecker", "Dcim's child is NOT NULL. files.length:"+files.length);
                            for (int i = 0; i < files.length; i++) {
                                Log.d("FileChecker", "Dcim's child is :" + files[i].getName());
                                // Each existing DCIM child goes through makeDcimLink; a null
                                // result skips it, and otherwise the path is added with a trailing
                                // "/" and watched at MY_HIERARCHY in the shared observers list.
                                String linkedPath = makeDcimLink(files[i].getAbsolutePath());
                                if(linkedPath != null){
                                    try { 
                                        linkedPath += "/";
                                        dmsadd(linkedPath);
                                        Log.d("FileChecker", "CREATE : " + linkedPath);
                                        addAndStartObserver(observers, new File(linkedPath), MY_HIERARCHY);
                                    }catch (DmsException e) {
                                        Log.e("FileChecker", "Observer CREATE Exception");
                                    }                                                               
                                }
                                
                            }                   
                        }                                
                    }
                }
            }
        }
    }
    
    
    /**
     * Watches DCIM for new entries and sends each one through makeDcimLink; a non-null link is
     * added and watched at MY_HIERARCHY in the shared observers list.
     */
    private class DcimFolderObserver extends FileObserver{
        private String absolutePath;

        private DcimFolderObserver(String abPath) {
            super(abPath, FileObserver.CREATE);
            absolutePath = abPath + "/";
        }

        @Override public void onEvent(int event, String path) {

            Log.d("FileChecker", "DcimFolderObserver event" + String.valueOf(event) + "path:" + path);
            if(((event &FileObserver.CREATE)!=0)){
                Log.d("FileChecker", "in DcimFolderObserver:create");
                String linkedPath = makeDcimLink(absolutePath + path);
                if(linkedPath != null){
                    try {
                        linkedPath += "/";
                        dmsadd(linkedPath);
                        Log.d("FileChecker", "CREATE : " + linkedPath);
                        addAndStartObserver(observers, new File(linkedPath), MY_HIERARCHY);
                    }catch (DmsException e) {
                        Log.e("FileChecker", "Observer CREATE Exception");
                    }                                                           
                }
            }
        }
    }

    /**
     * Started for each newly watched folder; after about one second it adds whatever the folder
     * already holds, covering files and folders created before the observer started.
     */
    private class CheckFolderThread extends Thread{
        private List<FileObserver> mObs;
        private File mTargetDir;
        private int mHierarchy;
        CheckFolderThread(List<FileObserver> obs, File targetDir,int hierarchy){
            mObs =obs;
            mTargetDir = targetDir;  
            mHierarchy = hierarchy;
        }

        public void run(){
            try { 
                  // An interrupted sleep is only logged, and the scan still runs.
                  sleep(1000); 
                 } catch (InterruptedException e) { 
                  Log.d("FileChecker", "sleep interrupted"); 
                 }
            File[] files = mTargetDir.listFiles();
            if (files == null) {
                Log.e("FileChecker", "TargetDir not directory:"+mTargetDir.getName());
                return;
            }
            int hierarchy = mHierarchy + 1;
            for (int i = 0; i < files.length; i++) {
                Log.d("FileChecker", "CheckFolderThread: child files:"+files[i].getName());
                if(files[i].isFile()){
                    
                    try {
                        dmsadd(files[i].getAbsolutePath());
                        Log.d("FileChecker", "CheckFolderThread: dmsadd(file): " + files[i].getAbsolutePath() );
                    } catch (DmsException e) {
                        Log.e("FileChecker", "CheckFolderThread: dmsadd(file) Exception :"+files[i].getAbsolutePath());
                        Log.e("FileChecker", "Exception:"+e.toString());
                    }
                }else if(files[i].isDirectory()){
                    try {
                        dmsadd(files[i].getAbsolutePath()+"/");
                        
                        addAndStartObserver(mObs,files[i], hierarchy);
                        Log.d("FileChecker", "CheckFolderThread: dmsadd(directory): " + files[i].getAbsolutePath()+"/");
                    } catch (DmsException e) {
                        Log.e("FileChecker", "add DIRECTORY Exception :"+files[i].getAbsolutePath()+"/");
                    }
                }
            }
        }
    }
    
    private void addAndStartObserver(List<FileObserver> _obs, File _targetDir,int _hierarchy){
        
        // Unlike makeObserveTarget, this starts the observer at once and starts a scan thread for
        // content created before watching began.
        if(_hierarchy > MAX_HIERARCHY ){
            Log.d("FileChecker", "makeTarget hierarchy : " + String.valueOf(_hierarchy) + " not add target");
            return; 
        }else{
        
            // wait up to 20 x 50ms for the directory to appear
            File file = new File(_targetDir.getAbsolutePath());
            // Polls in 50 ms steps until the path is an existing directory and gives up after 20
            // sleeps, about one second; this blocks the calling observer's event thread meanwhile.
            int cnt = 0;
            while(!file.exists() || !file.isDirectory()){
                Log.d("FileChecker", "addAndStartObserver LOOP :" + System.currentTimeMillis() );
                cnt ++;
                if(cnt > 20){
                    Log.d("FileChecker", "addAndStartObserver Directory ERROR :" + System.currentTimeMillis());
                    return;
                }
                try {  
                    Thread.sleep(50);  
               } catch (InterruptedException e2) {  
                Log.d("FileChecker", "sleep interrupted");
               } 
            }
            
            SymbolicFolderObserver sfo = new SymbolicFolderObserver(_targetDir.getAbsolutePath(), _hierarchy, _obs);
            _obs.add(sfo);
            sfo.startWatching();
            Log.d("FileChecker", "hierarchy :" + String.valueOf(_hierarchy) + " add :" + _targetDir.getAbsolutePath());
        
            CheckFolderThread th =  new CheckFolderThread(_obs, _targetDir, _hierarchy);
            th.start();
            
        }

        
    }
    
    
    // no DCIM link is made; callers skip a null result
    private String makeDcimLink(String abPath){
        return null;
    }

    /**
     * 説明：      シンボリックリンク作成。
     */    
    private void makeSymbolicLink(String contentsFolder) {
        // Recreates every link of one medium; the observers are stopped first so no watcher sits
        // on a link that is about to be deleted.
        Log.d("makeSymbolicLink", "Start makeSymbolicLink:"+contentsFolder);
        final String cmd = "ln -s ";

        // Index-aligned with SYMBOLIC_PATH_ARRAY; Photo/DCIM and Video/DCIM both point at the
        // mount's DCIM folder, and the three "other" entries all point at senddata.
        final String[] LINKED_PATH_ARRAY = {PICTURE_PATH_LINKED,
                                            VDCIM_LOWER_PATH,
                                            OTHER_PHOTO_PATH_LINKED,
                                            MUSIC_PATH_LINKED,
                                            SOUND_PATH_LINKED,
                                            BEATJAM_PATH_LINKED,
                                            OTHER_MUSIC_PATH_LINKED,
                                            CM_MOVIE_PATH_LINKED,
                                            VDCIM_LOWER_PATH,
                                            OTHER_VIDEO_PATH_LINKED};

        stopObservers(contentsFolder);
        
        int pos = 0;
        while (pos < mountStorage.size()) {
        	if (mountStorage.get(pos).mountMediaPath.equals(contentsFolder)) {
        		break;
        	}
        	pos++;
        }
        if (pos >= mountStorage.size()) {
        	Log.e("Observer", "Mount media is not exist.");
        	return;
        }
        
        for (int i = 0; i < SYMBOLIC_PATH_ARRAY.length; i++) {
            File symbolilcFolder = new File(topDir.getAbsolutePath() + mountStorage.get(pos).symbolicLinkDir + SYMBOLIC_PATH_ARRAY[i], "");
            // File.delete on a symlink removes the link and leaves its target intact; it clears
            // any old link before ln -s runs.
            symbolilcFolder.delete();
            File linkedMain = new File(mountStorage.get(pos).mountMediaPath + LINKED_PATH_ARRAY[i], "");
            Log.d("makeFolder", "linkedMain.getPath() : " + linkedMain.getPath());
            // No link is made for a missing source folder, so the matching topdir entry stays
            // absent and initObservers skips it.
            if (linkedMain.exists()){
	            executeCommand(cmd + linkedMain.getAbsolutePath() + " " + symbolilcFolder.getAbsolutePath());
            }
        }
        
    }

    /**
    *説明：　　   マウントメディア用のディレクトリの作成
     */
    private void makeFolder(String dirPath) {
        // On the first call, creates packageTopName/topdir and sets TOP_PATH; every call then
        // ensures the medium's branch with Photo, Music and Video below it, where the "/" branch
        // is topdir itself, and only logs failures.
        try {
            
            if (shareTopPath == null) {
                shareTopPath = new File(packageTopName);
                if (!shareTopPath.exists()) {
                    if ( !shareTopPath.mkdirs() ) {
                        Log.e("makeFolder", "ShareTopPath make unsuccess");
                    }
                    Log.i("makeFolder", "shareTopPath make : " +  shareTopPath.getAbsolutePath());
                } else {
                    Log.d("makeFolder", "sharedir exists : " +  shareTopPath.getAbsolutePath());
                }
                topDir = new File(shareTopPath.getAbsolutePath(), FOLDER_PATH_TOP);
                if (!topDir.exists()) {
                    if ( !topDir.mkdir() ) {
                        Log.e("makeFolder", "topdir make unsuccess");
                    }
                    Log.i("makeFolder", "topdir make : " +  topDir.getAbsolutePath());
                } else {
                    Log.d("makeFolder", "topdir exists : " +  topDir.getAbsolutePath());
                }
                TOP_PATH = topDir.getAbsolutePath() + "/";
            }
            
            // Paths not listed in mountStorage get the shared top folder but no branch.
            int pos = 0;
            while (pos < mountStorage.size()) {
            	if (mountStorage.get(pos).mountMediaPath.equals(dirPath)) {
            		break;
            	}
            	pos++;
            }
            if (pos >= mountStorage.size()) {
            	Log.e("Observer", "Mount media is not exist.");
            	return;
            }
            
            
            File mediaBranch = new File(topDir, mountStorage.get(pos).symbolicLinkDir);
            if (!mediaBranch.exists()) {
            	if ( !mediaBranch.mkdir() ) {
            		Log.e("makeFolder", "mediaBranch make unsuccess");
            	}
            	Log.i("makeFolder", "mediaBranch make : " +  mediaBranch.getAbsolutePath());
            } else {
            	Log.d("makeFolder", "mediaBranch exists : " +  mediaBranch.getAbsolutePath());
            }
            
            
            File photoDir = new File(mediaBranch.getAbsolutePath(), FOLDER_PATH_PHOTO);
            if (!photoDir.exists()) {
            	if ( !photoDir.mkdirs() ) {
            		Log.e("makeFolder", "photoDir make unsuccess");
            	}
            	Log.i("makeFolder", "photoDir make : " +  photoDir.getAbsolutePath());
            } else {
            	Log.d("makeFolder", "photoDir exists : " +  photoDir.getAbsolutePath());
            }
            
            File musicDir = new File(mediaBranch.getAbsolutePath(), FOLDER_PATH_MUSIC);
            if (!musicDir.exists()) {
            	if ( !musicDir.mkdir() ) {
            		Log.e("makeFolder", "musicDir make unsuccess");
            	}
            	Log.i("makeFolder", "musicDir make : " +  musicDir.getAbsolutePath());
            } else {
            	Log.d("makeFolder", "musicDir exists : " +  musicDir.getAbsolutePath());
            }
            
            File videoDir = new File(mediaBranch.getAbsolutePath(), FOLDER_PATH_VIDEO);
            if (!videoDir.exists()) {
            	if ( !videoDir.mkdir() ) {
            		Log.e("makeFolder", "videoDir make unsuccess");
            	}
            	Log.i("makeFolder", "videoDir make : " +  videoDir.getAbsolutePath());
            } else {
            	Log.d("makeFolder", "videoDir exists : " +  videoDir.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e("makeFolder", e.toString());
        }
        
    }
    
    /**
     * Status values: NULL means closed, READY is preparing, STOP is halted but still prepared, RUN
     * is serving; setStatus maps each to locks and a notification, and sends the number in
     * broadcasts.
     */
    public static final int DMS_STATUS_NULL   = 0;
    public static final int DMS_STATUS_READY  = 1;
    public static final int DMS_STATUS_STOP   = 2;
    public static final int DMS_STATUS_RUN    = 3;
    
    void dmsopen(String fname, boolean loopback, boolean dbref) throws DmsException
    {
        // Opens the server with fixed device information and retries every 500 ms, 20 times (about
        // ten seconds), until it succeeds or a close or cancel request sets its flag; it then
        // links every medium, publishes topdir and starts the observers.
        int ret = -1;
        DmsInfo dmsinfo = new DmsInfo();
        dmsinfo.friendlyName = fname;
        dmsinfo.modelName = "Example Media Server";
        dmsinfo.modelNumber = "10";
        dmsinfo.modelUrl = "";
        dmsinfo.iconUri = "icon/DeviceIcon";
        dmsinfo.devName = null;
        dmsinfo.manufacturer = "Example Corporation";
        dmsinfo.manufacturerUrl = "http://www.maker.example/";
        dmsinfo.serialNumber = "";
        dmsinfo.modelDescription = "Mobile Device";
        dmsinfo.encoding = "UTF-8";
        int retry = 0;
        
        for(retry = 0; retry < 20; retry++)
        {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            ret = dms.open(dmsinfo, loopback);
            Log.d("DmsService", "Retry retun dms.open() "+ String.valueOf(retry) + " : Return value : " + String.valueOf(ret));
            // A set closeFlg or cancelFlg ends retrying with ret still nonzero, so the method
            // throws and setStatusRunning takes its failure path.
            if ((ret == 0) || (closeFlg) || (cancelFlg)) {
                Log.d("DmsService", "dmsopen() ret = " + String.valueOf(ret)+ " Break Retry"); 
                break;
            }            
        }
        if (ret != 0) {
            Log.d("DmsService", "dmsopen() error");
            throw new DmsException("open error");
        }
        
        for (int i = 0; i < mountStorage.size(); i++) {
            makeSymbolicLink(mountStorage.get(i).mountMediaPath);
        }
        if (TOP_PATH != null)
        {
            // In STOP (the loopback reopen from setStatusStopping) the top container is not set
            // again, and ret keeps the open result of 0.
            if(dmsStatus != DMS_STATUS_STOP){
                ret = dms.setTopContainer(TOP_PATH , "title", dbref);
                Log.d("DmsService", "setTopContainer : " +  TOP_PATH);
            }else{
                Log.d("DmsService", "DMS_STATUS_STOP, Do not setTopContainer");
            }
        } else {
             ret= -100;
        
        }
        if(ret != 0 )
        {
            Log.d("DmsService", "setTopcontainer() error : return value : " + String.valueOf(ret));
            throw new DmsException("setTop error");
        }
        
        // Observers start only after setTopContainer, so file events reach a library that already
        // has topdir.
        for (int i = 0; i < mountStorage.size(); i++) {
            initObservers(mountStorage.get(i).mountMediaPath);
        }
        
        Log.d("DmsService", "dmsopen() success");
    }
    
    boolean dmsclose() throws DmsException
    {
        int ret ;
        //=======　dms.close()を最大5回、0.5秒間隔で試行する。
        for(int retry = 0; retry < 5; retry++)
        {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            ret = dms.close();
            Log.d("DmsService", "Retry retun dms.close() "+ String.valueOf(retry) + " : Return value : " + String.valueOf(ret));
            if ((ret == 0) || (ret == 999) || (closeFlg) || (cancelFlg)) {
                Log.d("DmsService", "dmsclose() ret = " + String.valueOf(ret)+ " Break Retry"); 
                break;
            }

        }
        
        return true;
    }
    
    private void dmscancel()
    {
        // The result of the library's cancel is only logged; setStatusDisable has already set STOP
        // and cancelFlg before this call.
        int ret = dms.cancel();
        Log.d("DmsService", "dmscancel() - rerurn value : " + ret);
    }
    
    void dmskill()
    {
        // Clears DMSProcessFlag after the kill, so the next open() launches the binary again.
        int ret = dms.kill();
        Log.d("DmsService", "dmskill() - rerurn value : " + ret);
        DMSProcessFlag = false;
    }

    /**
     * 説明：       Profile情報等を送るためにDMSを参照するためのAPI。
     */
	public String getprofile(String strLocal,String dmrModelName){

		// Turns a device file path into the path of the same file under topdir, prefixes a
		// two-character client code, and asks the library for its profile. For example,
		// "/mnt/sdcard" + MUSIC_PATH_LINKED + "/a.mp3" loses "/mnt", matches mount "/mnt/sdcard"
		// reduced to "/sdcard", leaves MUSIC_PATH_LINKED + "/a.mp3", and becomes "00" + topdir +
		// "/Music/music/a.mp3".
		String sDmsLocalUrl = null;
		String sUa          = "00";
		
		// The extension keeps its dot, for example "b.JPG" gives ".JPG", lowercased later to
		// ".jpg"; a name with no dot gives "".
		String sExtName     = strLocal.lastIndexOf(".") < 0 ? "" : strLocal.substring(strLocal.lastIndexOf("."));
		
		Log.d("DmsService", "The getprofile API is called.");
		Log.d("DmsService", "data path : "  + strLocal);
		
		int matchPos = -1;
		// After a match, later mount paths lose the matched prefix before being tested against the
		// rest of dataPath; for example "/sdcard" followed by "/sdcard/ext" tests "/ext" against
		// what is left.
		String delTmp="";
		// マウントパスを取り除いたパスを求める
		String dataPath = "";
		if (strLocal.indexOf("/mnt") == 0){
			dataPath = strLocal.substring(4);
		} else {
			dataPath = strLocal;
		}
		Log.d("DmsService", "for check local path : " + dataPath);
		for (int i = 0; i < mountStorage.size(); i++){
			String tmpBuf="";
			int mntPos = mountStorage.get(i).mountMediaPath.indexOf("/mnt");
			if(mntPos != -1){
				tmpBuf = mountStorage.get(i).mountMediaPath.substring(mntPos+4);
			} else {
				tmpBuf = mountStorage.get(i).mountMediaPath;
			}
			if(tmpBuf.indexOf(delTmp) == 0){
				tmpBuf = tmpBuf.substring(delTmp.length());
			}

			if (dataPath.indexOf(tmpBuf) == 0) {
				delTmp = tmpBuf;
				matchPos = i;
				dataPath = dataPath.substring(tmpBuf.length());
			}
		}
		// A path under none of the listed mounts returns null before the library is asked.
		String sLocalUrl = matchPos < 0 ? null : dataPath;
		if(sLocalUrl == null){
			Log.d("DmsService", "Specified path is not mutch mount media.");
			return null;
		}
		Log.d("DmsService", "sLocalUrl : "   + sLocalUrl + ", sExtName : " + sExtName);
		
		sExtName = sExtName.toLowerCase();
		
		DmsContentProfile DCP = new DmsContentProfile();

         /**
         * sUaは"00"(NON-AQUOS)と"01"(AQUOS)がセットされます。
         */
		if (dmrModelName.indexOf("AQUOS") != -1)
		{
			Log.d("DmsService", "The DMR model name is AQUOS.");
			sUa = "01";
		}
		
		/**
		 * 説明：  ローカルパスをtopdir下のシンボリックリンクのパスに置き換える
		 */		
		if(sLocalUrl.indexOf(PICTURE_PATH_LINKED) != -1) {
			Log.d("DmsService", "REQUEST PICTURE PROFILE");
			sDmsLocalUrl = sUa + sLocalUrl.replaceFirst(PICTURE_PATH_LINKED,
				topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_PHOTO + PICTURE_LOWER_PATH);
		} else if (sLocalUrl.indexOf(MUSIC_PATH_LINKED) != -1) {
			Log.d("DmsService", "REQUEST MUSIC PROFILE");
			sDmsLocalUrl = sUa + sLocalUrl.replaceFirst(MUSIC_PATH_LINKED,
				topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_MUSIC + MUSIC_LOWER_PATH);
		} else if (sLocalUrl.indexOf(SOUND_PATH_LINKED) != -1) {
			Log.d("DmsService", "REQUEST SOUND PROFILE");
			sDmsLocalUrl = sUa + sLocalUrl.replaceFirst(SOUND_PATH_LINKED,
				topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_MUSIC + SOUND_LOWER_PATH);
		} else if (sLocalUrl.indexOf(BEATJAM_PATH_LINKED) != -1) {
			Log.d("DmsService", "REQUEST BEATJAM PROFILE");
			sDmsLocalUrl = sUa + sLocalUrl.replaceFirst(BEATJAM_PATH_LINKED,
				topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_MUSIC + BEATJAM_LOWER_PATH);
		} else if (sLocalUrl.indexOf(CM_MOVIE_PATH_LINKED) != -1) {
			Log.d("DmsService", "REQUEST MOVIE PROFILE");
			sDmsLocalUrl = sUa + sLocalUrl.replaceFirst(CM_MOVIE_PATH_LINKED,
				topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_VIDEO + CM_MOVIE_LOWER_PATH);
		} else if (sLocalUrl.indexOf(DCIM_PATH_LINKED) != -1) {
			// DCIM requests need a known video or picture extension; any other extension leaves
			// sDmsLocalUrl null and the method returns null.
			if (sExtName.equals(".mp4") || sExtName.equals(".3gp")) {
				Log.d("DmsService", "REQUEST DCIM MOVIE PROFILE");
				sDmsLocalUrl = sUa + sLocalUrl.replaceFirst(DCIM_PATH_LINKED,
						topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_VIDEO + CAMERA_LOWER_PATH);
			} else if (sExtName.equals(".jpg")||sExtName.equals(".jpeg")||sExtName.equals(".mpo")) {
				Log.d("DmsService", "REQUEST DCIM PICTURE PROFILE");
				sDmsLocalUrl = sUa + sLocalUrl.replaceFirst(DCIM_PATH_LINKED,
						topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_PHOTO + CAMERA_LOWER_PATH);
			}
		} else if (sLocalUrl.indexOf(OTHER_PHOTO_PATH_LINKED) != -1) {
			// senddata serves all three categories, so the extension alone chooses the Music,
			// Video or Photo "other" link.
			if(sExtName.equals(".wav") || sExtName.equals(".pcm") || sExtName.equals(".l16") || sExtName.equals(".mp3")){
				Log.d("DmsService", "REQUEST OTHER MUSIC PROFILE");
				sDmsLocalUrl = sUa +
						sLocalUrl.replaceFirst(OTHER_MUSIC_PATH_LINKED,
						topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_MUSIC + OTHER_LOWER_PATH);
			}else if(sExtName.equals(".mp4")||sExtName.equals(".3gp")){
				Log.d("DmsService", "REQUEST OTHER MOVIE PROFILE");
				sDmsLocalUrl = sUa +
						sLocalUrl.replaceFirst(OTHER_VIDEO_PATH_LINKED,
						topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_VIDEO + OTHER_LOWER_PATH);
			}else if(sExtName.equals(".jpg")||sExtName.equals(".jpeg")||sExtName.equals(".mpo")){
				Log.d("DmsService", "REQUEST OTHER PICTURE PROFILE");
				sDmsLocalUrl = sUa +
						sLocalUrl.replaceFirst(OTHER_PATH_LINKED,
						topDir.getAbsolutePath() + mountStorage.get(matchPos).symbolicLinkDir + FOLDER_PATH_PHOTO + OTHER_LOWER_PATH);            
			}
		}
		
		if (sDmsLocalUrl == null)
		{
			Log.d("DmsService", "Request data don't exist in DMS DataBase.");
			return null;
		}
		else
		{
			Log.d("DmsService", "sDmsLocalUrl = " + sDmsLocalUrl);
		}

		//DMS DBからプロフィール情報の取得
		if (dms.getContentProfile(sDmsLocalUrl, DCP) != 0) {
			Log.d("DmsService", "getContentProfile Failed.");
			return null;
		} else {
			String sProFile = DCP.path[0];
			if(sProFile.equals("ERROR!")) {
				Log.d("DmsService", "Get profile data is failure.");
				sProFile = null;
			} else {
				Log.d("DmsService", "Get profile data is success.");
			}
			Log.d("DmsService", "===============================================");
			Log.d("DmsService", sUa.equals("01") ? "DmrModelName : AQUOS" : "DmrModelName : NON-AQUOS");
			Log.d("DmsService", "LocalUrl : " + strLocal);
			if (sProFile != null) {
				Log.d("DmsService", "ProFile : " + sProFile);
			} else {
				Log.d("DmsService", "ProFile : null");
			}
			Log.d("DmsService", "===============================================");
			return sProFile;
		}
	}
    
	public boolean isDmsActivity(){
		// Returns true whenever the status is RUN; along the way it recreates a missing senddata
		// folder on each medium, links only the "other" folders, waits 100 ms and starts their
		// observers.
		boolean ret = false;
		if(dmsStatus == DMS_STATUS_RUN){
			for(int pos = 0;pos < mountStorage.size();pos++){
				File SendDataFold = new File(mountStorage.get(pos).mountMediaPath + OTHER_PATH_LINKED);
				boolean isExists = SendDataFold.exists();
				Log.d("DmsService", "isExists :" + String.valueOf(isExists));

				if (!isExists) {
					boolean isMkdir = SendDataFold.mkdirs();
					Log.d("DmsService", "isMkdir :" + String.valueOf(isMkdir));
					if(isMkdir){

						// Must precede addAndStartObserverOnlyOther, which reads the
						// SYMBOLIC_PATH_ARRAY_OTHER array set here and needs the links to exist.
						makeSymbolicLinkOnlyOther(pos);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						addAndStartObserverOnlyOther(pos);
					}
				}
			}
			ret = true;
		}
		return ret;
	}

	public void makeSymbolicLinkOnlyOther(int pos){

		// Links the Photo, Music and Video "other" folders of one medium, all to the same senddata
		// source, and registers each link folder with a trailing "/"; a failed add is ignored.
		final String cmd = "ln -s ";
    	final String[] LINKED_PATH_ARRAY = {    OTHER_PHOTO_PATH_LINKED,
    			OTHER_MUSIC_PATH_LINKED,
    			OTHER_VIDEO_PATH_LINKED};

    	final String[] bufArrayPath = {FOLDER_PATH_PHOTO + OTHER_LOWER_PATH,
    			FOLDER_PATH_MUSIC + OTHER_LOWER_PATH,
    			FOLDER_PATH_VIDEO + OTHER_LOWER_PATH};
    	SYMBOLIC_PATH_ARRAY_OTHER = bufArrayPath;

		for (int i = 0; i < SYMBOLIC_PATH_ARRAY_OTHER.length; i++) {
			File linkedMain = new File(mountStorage.get(pos).mountMediaPath + LINKED_PATH_ARRAY[i], "");
			File symbolilcFolder = new File(topDir.getAbsolutePath() + mountStorage.get(pos).symbolicLinkDir +SYMBOLIC_PATH_ARRAY_OTHER[i] , "");

			Log.d("DmsService", "otherSymbolilcFolder :" +    symbolilcFolder.getAbsolutePath());

			if(linkedMain.exists()){
				executeCommand(cmd + linkedMain.getAbsolutePath() + " " + symbolilcFolder.getAbsolutePath());

				try {
					String filePath = symbolilcFolder.getAbsolutePath()+"/";
					dmsadd(filePath);
				} catch (DmsException e) {
				}
			}
		}
	}

	public void addAndStartObserverOnlyOther(int pos){

		// Observers are added to the medium's list at MY_HIERARCHY and started at once; no scan
		// thread runs, because the senddata folder has just been created.
		for (int i = 0; i < SYMBOLIC_PATH_ARRAY_OTHER.length; i++) {
			File symbolicOther = new File(topDir.getAbsolutePath()+ mountStorage.get(pos).symbolicLinkDir + SYMBOLIC_PATH_ARRAY_OTHER[i]);
			if(symbolicOther.exists()){
				SymbolicFolderObserver sfo = new SymbolicFolderObserver(symbolicOther.getAbsolutePath(), MY_HIERARCHY, mountStorage.get(pos).observers);
				mountStorage.get(pos).observers.add(sfo);
				sfo.startWatching();
				Log.d("DmsService", "hierarchy : 1 add :" +    symbolicOther.getAbsolutePath());
			}
		}

	}

    /**
     * DMSの準備
     *      マウントメディアの取得とtopディレクトリの作成
     *      assetsのコピー
     *      ndk_dmsの起動とREADY状態への移行
     */
    public void open() {
        // Prepares the server: rebuilds mountStorage, ensures folders, copies assets if needed,
        // launches the binary once, then enters READY and starts the open thread; if the assets
        // cannot be copied, the server is disabled instead.
        Log.d("DmsService", "open() called");
        
        getAlreadyMountStorage();

        for (int i = 0; i < mountStorage.size(); i++) {
            makeFolder(mountStorage.get(i).mountMediaPath);
        }

        boolean isAssetsSuccess = assetsInfoPreference.getBoolean("key_assets", false);
        Log.d("DmsService", "open() - isAssetsSuccess " + String.valueOf(isAssetsSuccess));

        if (!isAssetsSuccess) {
            copyFiles();
        }
        // Read again because copyFiles sets the flag only when every copy and chmod step was
        // reached.
        isAssetsSuccess = assetsInfoPreference.getBoolean("key_assets", false);
        Log.d("	DmsService", "before call ndk - isAssetsSuccess " + String.valueOf(isAssetsSuccess) + " DMSProcessFlag : " + String.valueOf(DMSProcessFlag));
        if(isAssetsSuccess){
            if (!DMSProcessFlag) {
                Log.d("DmsService", "ndk_dms boot path : "+packageTopName + "files/ndk_dms");
                // Launched only while DMSProcessFlag is false, so repeated open() calls re-prepare
                // an existing process instead of starting a second one.
                ExecuteUnix exec = new ExecuteUnix("dms", packageTopName + "files/ndk_dms","","");
                exec.start();
                Log.d("DmsService", "ndk_dms start"); 
                DMSProcessFlag = true;
                Log.d("DmsService", "	:=======CALL DMS=======");
            }else{
                Log.d("DmsService", "	:=======NOT CALL DMS RePreparing=======");
            }
            setStatusPreparing();
        } else {
            // Without the assets, makeToDisable closes the server, saves the enable setting as
            // false and kills the process.
            makeToDisable();
            Log.d("DmsService", "	:=======NOT CALL DMS=======");
            Log.d("DmsService", "	:makeToDisable");
        }

    }

    /**
    * DMSの停止
    */   
    public void close() {
        // Full shutdown to NULL, as opposed to cancel(), which stops in STOP.
        setStatusDisable(false);
    }
    
    protected void setStatusPreparing(){
        // The flags are cleared before taking the guard, so a new open attempt is not cut short by
        // an earlier close or cancel request.
        closeFlg = false;
        cancelFlg = false;

        Log.i("DmsService", "toStatusPreparing() called");
        while (statusChangingFlg) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        statusChangingFlg = true;

        setStatus(DMS_STATUS_READY);
        // Preferences are read again so that OpenStartDms gets the current server name; a new
        // thread starts only if none is alive.
        readPreferenceData();

        if(openthread == null || !openthread.isAlive()) {
            openthread = new OpenStartDms("DMS", this, friendryName);
            Log.i("DmsService", "	open()-thread start.");
            openthread.start();
        }
        statusChangingFlg = false;
    }
    
    protected void setStatusDisable(boolean isCancel){
    	
        Log.i("DmsService", "toStatusDisable() called");
        while (statusChangingFlg) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        statusChangingFlg = true;

        Log.d("DmsService", "called by isCancel : " + String.valueOf(isCancel));
        if (!isCancel) {
            for (int index = 0; index < mountStorage.size(); index++) {
                stopObservers(mountStorage.get(index).mountMediaPath);
            }
            setStatus(DMS_STATUS_NULL);
            closeFlg = true;
            try {
                dmsclose();
            } catch (DmsException e) {
                e.printStackTrace();
            }

        } else {
            setStatus(DMS_STATUS_STOP);
            cancelFlg = true;
            dmscancel();
        }
        statusChangingFlg = false;
    }
    
    protected void setStatusStopping(boolean isRestart, boolean isLoopBack){
    	
        Log.i("DmsService", "toStatusStopping() called");
        
        while (statusChangingFlg) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        statusChangingFlg = true;
        
        setStatus(DMS_STATUS_STOP);
        Log.d("DmsService", "called by isRestart : " + String.valueOf(isRestart));
        if (isRestart){
            if(thread == null || !thread.isAlive()) {
                thread = new ReStartDms("DMS", this, friendryName, isLoopBack);
                thread.start();
            }
        } else {
            try {
                dmsclose();
                Log.d("DmsService", "loopback called open()");
                try {
                    dmsopen(friendryName, true, false);//Do not setTopContainer.
                } catch (DmsException e) {
                    e.printStackTrace();
                }
            } catch (DmsException e1) {
                Log.d("DmsService", "dmsclose() catch Exception");
                e1.printStackTrace();
            }
        }
        
        statusChangingFlg = false;
    }
    

    /**
     * Opens the server for real only while Wi-Fi is connected to the configured network;
     * otherwise, or if the open fails, it falls back to STOP.
     */
    protected void setStatusRunning(boolean isLoopBack){
        Log.i("DmsService", "toStatusRunning() called");
        
        while (statusChangingFlg) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        statusChangingFlg = true;
        
        if(isWiFiStatus() && isAPNameAgreement()){
            try {
                dmsclose();
                dmsopen(friendryName, isLoopBack, false);
            }catch(Exception e){
                Log.d("DmsService", "dmsopen() catch Exception");
                // The guard is released before setStatusStopping, which would otherwise spin
                // forever waiting for the flag this method holds.
                statusChangingFlg = false;
                // A set closeFlg means the failure came from a close request, so only that flag is
                // cleared and no stop is forced.
                if (closeFlg) {
                    Log.d("DmsService", "cancelFlg exception");
                    closeFlg = false;
                } else {
                    setStatusStopping(false, false);
                }
                e.printStackTrace();
                return;
            }
            Log.d("DmsService", "make to DMS run");
            // Every success path clears the guard; a close or cancel flag that was set during the
            // open is consumed here.
            setStatus(DMS_STATUS_RUN);
            if (cancelFlg) {
                Log.d("DmsService", "cancelFlg2");
                cancelFlg = false;
                statusChangingFlg = false;
            } else if (closeFlg) {
                closeFlg = false;
                statusChangingFlg = false;
            } else {
                statusChangingFlg = false;
            }
        }else{
            Log.d("DmsService", "WiFi or APName is disable. call setStatusStopping");
            // Released before calling setStatusStopping for the same reason as in the failure
            // branch above.
            statusChangingFlg = false;
            setStatusStopping(false, false);
        }
    }
    
	public void kill(){
	    Log.d("DmsService", "do kill");
	    dmskill();
	}
    
	public void cancel(){
	    setStatusDisable(true);
	}
    
    /**
     * 説明：        DMSステータスの参照。
     */
    public int getStatus(){ 

        return dmsStatus;
    }
    
    /**
     * 説明：       DMSステータスの状態管理。
     */
    private void setStatus(int st){

        // Does nothing when the status is unchanged. RUN takes all three locks; NULL releases all
        // three; READY and STOP release only the wake and multicast locks. For example, RUN to
        // STOP releases those two, posts the stop notification and broadcasts 2.
        int oldStatus = dmsStatus;
        dmsStatus = st;
        if( oldStatus != dmsStatus){

        	if(dmsStatus == DMS_STATUS_RUN){
                    setWiFiLock();
        	}else{
        		if(dmsStatus == DMS_STATUS_NULL){
        			releaseWiFiLock();
        		}
        		releaseMulticastLock();
        	}

            boolean visible = false;
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            Intent statusIconIntent = new Intent(ACTION_DLNA_CHANGED);
            int status;
            int iconId = 0;
            int notiStatus  = 0;
            String notiStatusStr = null;
            // READY, STOP and RUN each pick a text and icon for the ongoing notification under id
            // R.string.app_name; any other value cancels that notification.
            switch(st){
            case DMS_STATUS_READY:
                Log.e("DmsService", "passed the ready icon");
                status = DMS_STATUS_READY;
                notiStatusStr = getString(R.string.notification_status_ready);
                iconId = R.drawable.stat_sys_dms_prepare_big;
                notiStatus = status;
                break;
            case DMS_STATUS_STOP:
                Log.e("DmsService", "passed the stop icon");
                status = DMS_STATUS_STOP;
                notiStatusStr = getString(R.string.notification_status_stop);
                iconId = R.drawable.stat_sys_dms_stop_big;
                notiStatus = status; 
               break;
            case DMS_STATUS_RUN:
                Log.e("DmsService", "passed the run icon");
                status = DMS_STATUS_RUN;
                notiStatusStr = getString(R.string.notification_status_run);
                iconId = R.drawable.stat_sys_dms_start_big;
                notiStatus = status; 
                break;
            default:
                Log.e("DmsService", "passed the null icon");
                status = DMS_STATUS_NULL;
                manager.cancel(R.string.app_name);
                notiStatus = status;
                break;
            }

			if(status != DMS_STATUS_NULL){
		    	Notification notification = new Notification(iconId, notiStatusStr, System.currentTimeMillis());
		    	
		    		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, DmsSettingMenu.class), 0);
		    		
			        notification.setLatestEventInfo(this, notiStatusStr, notiStatusStr, contentIntent);
			        notification.flags = Notification.FLAG_ONGOING_EVENT;

			        manager.notify(R.string.app_name, notification);
			}
           
            // visible is always false on this path, so the indicator broadcast only carries the
            // launch intent.
            statusIconIntent.putExtra("icon_visible",visible);
            Log.d("DmsService", "icon is visible : " + String.valueOf(visible));
            
            Intent execApp = new Intent(Intent.ACTION_MAIN, null);
            execApp.addCategory(Intent.CATEGORY_LAUNCHER);
            execApp.setComponent(new ComponentName("jp.co.welrirel.android.dlna.dms", "jp.co.welrirel.android.dlna.dms.DmsSettingMenu"));
            execApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            statusIconIntent.putExtra("status_intent", execApp);
            
           

            // notification_status holds the new status number; it is broadcast on every change,
            // while the sticky indicator intent is sent only when the DmsUtil check passes.
            Intent dmsStatusIntent = new Intent("jp.co.welrirel.android.dlna.dms.intent.action.DMS_STATUS_CHANGE");
            dmsStatusIntent.putExtra(KEY_NOTIFICATION_STATUS, notiStatus);

            if (DmsUtil.isSharp()){
            	sendStickyBroadcast(statusIconIntent);   	
            }
            sendBroadcast(dmsStatusIntent);

        }
    }
    
    /**
     * 説明：      プリファレンスを読み込み、変数へセットする。
     */
    private void readPreferenceData(){

        Log.d("DmsService", "readPreferenceData - ");
        // Uses MODE_MULTI_PROCESS so values saved by the settings process are visible; defaults
        // are disabled, an empty name, folder_phone and an empty network name.
        sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",MODE_MULTI_PROCESS);
        dlnaServerStart = sp.getBoolean(KEY_DMS_ENABLE,false);
        friendryName = sp.getString(KEY_DMS_NAME,"");
        filepath = sp.getString(KEY_FOLDER,"folder_phone");
        apName = sp.getString(KEY_SETTING_AP, "");
        Log.v("DmsService", "readPreferenceData - friendryName : " + friendryName);
        Log.v("DmsService", "readPreferenceData - filepath : " + filepath);
        Log.v("DmsService", "readPreferenceData - apName : " + apName);
    }
    
   /**
    * 説明：      初期化ルーチンメソッド　onCreateにて実施
    * 内容：　    　ここでDMSのインスタンスを生成する。
    */
    private void init(){

    	// Records the current external storage state and creates the library wrapper that every
    	// later native call uses.
    	sdCardIn = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	
        readPreferenceData();
        
        dms = new Dms();

    }       
    
    /**
     * WiFiの状態変化に応じてDMSの状態を切り替える。
     */
    public void wifiReStatus(final String action) {
        
        // Connected to the configured network in STOP: restart (folder_phone), or with the SD
        // folder and media mounted, prepare from scratch if the set of mounts changed, else
        // restart. READY is left alone. Losing the network while in RUN restarts in loopback mode.
        Log.d("DmsService", "WiFi-onReceiver action - " + action);
        if(isWiFiStatus() && isAPNameAgreement()){
        	
            Log.d("DmsService", "WiFionReceiver - isWiFiStatus && isAPNameAgreement return true");
            if(dmsStatus == DMS_STATUS_STOP){ 
                Log.d("DmsService", "WiFionReceiver ready or stop --- sdCardIn is : " + String.valueOf(sdCardIn));
            sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",MODE_MULTI_PROCESS);
            String selectFolder  = sp.getString(KEY_FOLDER, "");
            Log.d("DmsService", "selectFolde is : " + selectFolder);
            if(selectFolder != "" && selectFolder.equals(KEY_FOLDER_PHONE)){
                Log.d("DmsService", "WiFionReceiver - call restartDMS folder_phone");
                setStatusStopping(true,false);

            }else if(selectFolder != "" && selectFolder.equals(KEY_FOLDER_SD)){
                sdCardIn = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                
                
                if(sdCardIn){
                    Log.d("DmsService", "WiFionReceiver - call restartDMS folder_sd");
                    
                    List<MountMedia>
                    oldMountStorage = new ArrayList<MountMedia>();
                    
                    // The snapshot keeps the old entries because getAlreadyMountStorage clears and
                    // refills the list.
                    oldMountStorage.addAll(mountStorage);
                    
                    getAlreadyMountStorage();
                    
                    boolean isChange = isChangeStrageInfo(oldMountStorage);
                    
                    if(isChange) {
                    	
                    	setStatusPreparing();
                    	
                    } else {
                        
                    	setStatusStopping(true,false);
                    }
                }
            }

            }else if(dmsStatus == DMS_STATUS_READY){
                Log.d("DmsService", "Preparing WiFi ON");
            }
        }else{
            if (dmsStatus == DMS_STATUS_RUN) {
                Log.d("DmsService", "WiFionReceiver - isWiFiStatus || isAPNameAgreement return false");

                setStatusStopping(true,true);
            }
        }
    }
    
    /**
     * Returns true when the counts differ or an old path is missing from the new list; for example
     * [/mnt/sdcard] against [/mnt/sdcard] gives false, and [/mnt/sdcard] against [] gives true.
     */
    private boolean isChangeStrageInfo(List<MountMedia> original) {
        
        Log.d("DmsService", "isChangeStrageInfo()");
    	
        boolean mountUnmatch = false;
        //mountStorageとoriginal比較
        if (original.size() == mountStorage.size()) {
        	//要素数が同じ場合
        	
            for (int i = 0; i < original.size(); i++) {
            	boolean isMuch = false;
                for (int j = 0; j < mountStorage.size(); j++) {
                	if (original.get(i).mountMediaPath.equals(mountStorage.get(j).mountMediaPath)) {
                    	isMuch = true;
                    	break;
                	}
                }
                if (!isMuch) {
                    mountUnmatch = true;
                    break;
                }
            }
            return mountUnmatch;
        } else {
        	return true;
        }
    }
    
    /**
     * 説明：        SDカードのマウント状態変化の処理。
     */
    public void sdReStatus(final Intent intent){  

    	Log.d("DmsService", "SD status Receive");
        // Expects extras "action" and "action_from" (the mount path), and acts only when the
        // server is enabled and the SD folder is selected.
        readPreferenceData();
        String action_from = null;

        Bundle bundle=intent.getExtras();
        String action  = bundle.getString("action");
        action_from = bundle.getString("action_from");
        Log.d("DmsService", "SD - action : " + action + ", " + action_from);
        Log.d("DmsService", "dlnaServer - enable : " + String.valueOf(dlnaServerStart));
        sdCardIn = action.equals(Intent.ACTION_MEDIA_MOUNTED);
        
        if (dlnaServerStart && filepath.equals(KEY_FOLDER_SD)){   
            if(!sdCardIn){  //==SDCARD REMOVE ===================================
                Log.d("DmsService", "---OUT--- DMS status : " + String.valueOf(dmsStatus));
                
                int pos = 0;
                while (pos < mountStorage.size()) {
                	if (mountStorage.get(pos).mountMediaPath.equals(action_from)) {
                		break;
                	}
                	pos++;
                }
                if (pos >= mountStorage.size()) {
                	Log.e("DmsService", "Already Unmount media.");
                	return;
                }
                stopObservers(action_from);
                
                // With a single medium the whole server is stopped (a READY open is cancelled
                // first); with several media, only this medium's links are removed and topdir is
                // republished.
                if(dmsStatus == DMS_STATUS_RUN || dmsStatus == DMS_STATUS_READY) {
                	
                	if (mountStorage.size() <= 1) {
                		Log.e("DmsService", "status run or ready");
	                    if (dmsStatus == DMS_STATUS_READY) {
	                    	Log.e("DmsService", "status ready - setStatusDisable() call");
	                        setStatusDisable(true);
	                    }
	                    Log.d("DmsService", "called toStatusStopping()");
	                    setStatusStopping(false, false);
                	} else {
                		deleteSymbolic(action_from);
                		dms.setTopContainer(TOP_PATH , "title", true);
                	}
                } else {
                    // In NULL or STOP the event is ignored, and the medium stays in mountStorage.
                    return;
                }
                delMountStorage(action_from);
                
                
            }else{      //=== SDCARD MOUNT ===================================
                Log.d("DmsService", "---IN--- called toStatusPreparing()");
                
                // The list is rebuilt before makeFolder so the new path can be found, then the
                // server is prepared again.
                getAlreadyMountStorage();
                makeFolder(action_from);
                setStatusPreparing();
                
            }
        }
        
    }
    
    public void deleteSymbolic(String action_from) {
        
        // Deletes in order: links, then the Photo, Music and Video folders, then the branch,
        // because File.delete only removes a folder once it is empty; with branch "/" the branch
        // is topdir itself.
        Log.d("DmsService", "deleteSymbolic()");
        
        
        int pos = 0;
        while (pos < mountStorage.size()) {
        	if (mountStorage.get(pos).mountMediaPath.equals(action_from)) {
        		break;
        	}
        	pos++;
        }
        if (pos >= mountStorage.size()) {
        	Log.e("Observer", "Mount media is not exist.");
        	return;
        }

        
        for (int i = 0; i < SYMBOLIC_PATH_ARRAY.length; i++) {
            File symbolilcFolder = new File(topDir.getAbsolutePath() + mountStorage.get(pos).symbolicLinkDir + SYMBOLIC_PATH_ARRAY[i], "");
            symbolilcFolder.delete();

        }
        
        File photoDir = new File(topDir.getAbsolutePath(), mountStorage.get(pos).symbolicLinkDir + FOLDER_PATH_PHOTO);
        if (photoDir.exists()) {
        	photoDir.delete();
        }
        File musicDir = new File(topDir.getAbsolutePath(), mountStorage.get(pos).symbolicLinkDir + FOLDER_PATH_MUSIC);
        if (musicDir.exists()) {
        	musicDir.delete();
        }
        File videoDir = new File(topDir.getAbsolutePath(), mountStorage.get(pos).symbolicLinkDir + FOLDER_PATH_VIDEO);
        if (videoDir.exists()) {
        	videoDir.delete();
        }
        File mediaBranch = new File(topDir.getAbsolutePath(), mountStorage.get(pos).symbolicLinkDir);
        if (mediaBranch.exists()) {
        	mediaBranch.delete();
        }
        
    }

    
    /**
     * 説明：        Serviceメイン分岐－ 起動要因ごとの処理。
     */
    @Override
    public void onStart(final Intent intent,final  int startId){
        // Runs in the foreground with an empty notification under id 1, then dispatches on the
        // "action" extra; a machine that fails the boot check stops at once.
        startForeground(1, new Notification());
        super.onStart(intent, startId);
        Log.e("DmsService", "onStart()");
        
        if(!DmsUtil.isBootableMachine()){
        	stopSelf();
        }else if(intent != null){
	        Bundle bundle=intent.getExtras();
	        String action  = bundle.getString("action");
	        Log.w("DmsService", "called by : " + action + " status : " + dmsStatus);
	        
	        if(action.equals(Intent.ACTION_BOOT_COMPLETED)){     
	            open();
	            Log.d("DmsService", "called open()");
	
	        }
	        else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
	            // A mount during RUN or READY is published by a background thread, because
	            // publishMountStrageCntents sleeps up to ten seconds waiting for RUN.
	            if(dmsStatus != DMS_STATUS_RUN && dmsStatus != DMS_STATUS_READY)
	            {
	                sdReStatus(intent);
	                Log.d("DmsService", "called sdReStatus() : " + action);
	            } else {
	                final String mountPath = bundle.getString("action_from");
	                // waits until the server runs, so not on the main thread
	                new Thread() {
	                    public void run() {
	                        publishMountStrageCntents(mountPath);
	                    }
	                }.start();
	            }
	        }
	        else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
	                sdReStatus(intent);
	                Log.d("DmsService", "called sdReStatus() : " + action);
	        }
	        else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	                wifiReStatus(action);
	                Log.d("DmsService", "called wifiReStatus()");
	
	        }else if(action.equals(KEY_START_SERVICE_ACTIVITY)){
	                Log.d("DmsService", "called nothing only boot Service");/* DO NOTHING */
	        } else if (action.equals(ACTION_RESET_SETINGS)) {
	            Log.d("DmsService", "called RESET SETTINGS");
	            //DMSの初期化
	            initializeValues();
	            
	        } else if (action.equals(ACTION_DMS_DELETE_DATA)) {
	            // Removes one path given in FILE_PATH from the library; a failure is only logged.
	            String
	            filepath = bundle.getString(KEY_DMS_DELETE_DATA);
	            Log.d("DmsService", "DMS_DELETE_DATA --> start");
	            try {
	                dmsdel(filepath);
                    Log.d("FileChecker", "DELETE_DATA : " + filepath);                      
                } catch (DmsException e) {
                    Log.e("FileChecker", "Observer DELETE_DATA Exception :" + filepath);
                }
	        }
        }
    }
    
    /**
     * 説明：        Serviceの終了
     */
    @Override
    public void onDestroy() {

        Log.e("DmsService", "onDestroy");
        super.onDestroy();
        
        // On shutdown the server is closed, saved as disabled and its process killed, but only on
        // machines that pass the boot check.
        if(DmsUtil.isBootableMachine()){
        	makeToDisable();
        }
    } 
    
    private void makeToDisable(){

        	// Saving KEY_DMS_ENABLE as false makes later sdReStatus calls ignore mount events
        	// until the user enables the server again.
        	setStatusDisable(false);
            
            sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",MODE_MULTI_PROCESS);
            Editor edit = sp.edit();
            edit.putBoolean(KEY_DMS_ENABLE, false);
            edit.commit();
            dmskill();

        
    }
    /**
     * 説明：        onBind
     */
    public IBinder onBind(Intent intent) {

        // The intent action chooses the control binder or the profile API binder; an unknown
        // action, or a machine that fails the boot check, gets null.
        String action = intent.getAction();
        
        if(!DmsUtil.isBootableMachine()){
            Log.d("DmsSettingMenu", "Machine is NOT bootable!");
            return null;
        }else{
        
            if(action.equals("jp.co.welrirel.android.dlna.dms.IDmsService")){
                Log.d("DmsSettingMenu", "onBind IDmsService");
                return binder;
            }else if(action.equals("jp.co.welrirel.android.dlna.dms.IDmsServiceApi")){//DLNAサービスのAPIのバインド
                Log.d("DmsSettingMenu", "onBind IDmsServiceAPI " );
                return binderApi;
            }else{
                Log.d("DmsSettingMenu", "DmsService onBind failed!");
                return null;
            }
        }
    }
    
    /**
     * Control interface for bound clients; every call passes straight to the service's method of
     * the same name.
     */
    private IDmsService.Stub binder = new IDmsService.Stub(){
    
        public void open() throws RemoteException {
            DmsService.this.open();
        }
            
        public void close(){
            DmsService.this.close();
        }
        
        public void cancel(){
            DmsService.this.cancel();
        }
        
        public void kill(){
            DmsService.this.kill();
        }
        
    
        public int getstatus() throws RemoteException {
            return DmsService.this.getStatus();
        }
    };
    
    /**
     * IDmsServiceApiのバインド
     * SharpDms_GetDLNAProfile : Profile情報参照のためのメソッド
     */
    
    private IDmsServiceApi.Stub binderApi = new IDmsServiceApi.Stub() {
        // synchronized on the stub object, so the two API calls run one at a time with respect to
        // each other only.
        public synchronized String SharpDms_GetDLNAProfile(String strLocal,String dmrModelName) 
                throws RemoteException
        {
            Log.d("DmsService", "binderApi SharpDms_GetDLNAProfile");
			return DmsService.this.getprofile(strLocal, dmrModelName);
        }

		public synchronized boolean isDmsActivity() throws RemoteException {
			Log.d("DmsService", "binderApi isDmsActivity");
			return DmsService.this.isDmsActivity();
		}
    };
    
    /**
    *説明：　　    isWiFiStatus
    *内容：    　wifiの状態をチェック
     */
    public static boolean isWiFiStatus(){
        
        // True only when Wi-Fi is enabled and the supplicant has reached COMPLETED; it needs
        // thisObj to be set if wifimanager has not been created yet.
        boolean result = false;
        if(wifimanager == null) {
            wifimanager = (WifiManager) thisObj.getSystemService(Context.WIFI_SERVICE);
        }
        android.net.wifi.WifiInfo wifiInfo = wifimanager.getConnectionInfo();
        if(wifiInfo == null) return false;
        
            int wifiStatus = wifimanager.getWifiState();
            SupplicantState supplicantState = wifiInfo.getSupplicantState();
            Log.d("DmsService", "checkWiFiStatus status - " + wifiStatus);
            Log.d("DmsService", "checkWiFiStatus supplicant - " + supplicantState);
            result = ((wifiStatus == WifiManager.WIFI_STATE_ENABLED)
                    && (supplicantState == SupplicantState.COMPLETED));
        
        return result;
    }
    /**
     *説明：　　   isAPNameAgreement
     *内容：    　接続されたＡＰ名とＤＭＳ設定のＡＰ名が同じかをチェック
     */
    public static boolean isAPNameAgreement(){
    	boolean result = false;
        if(wifimanager == null)  {
            wifimanager = (WifiManager) thisObj.getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo winfo = wifimanager.getConnectionInfo();
        if(winfo != null){
            sp = thisObj.getSharedPreferences(thisObj.getPackageName()+"_preferences", MODE_MULTI_PROCESS);
            String apName = sp.getString("setting_ap", "");
            // The system reports the SSID in double quotes, so they are stripped: "\"Home\""
            // becomes Home before it is compared with setting_ap.
            String ssid = winfo.getSSID() == null ? null : winfo.getSSID().replaceAll("^\"(.*)\"$", "$1");
            Log.d("DmsService","isAPNameAgreement "+ apName + " " + ssid + " " + String.valueOf(apName.equals(ssid)));
            result = (apName != null) && apName.equals(ssid);
        }
        return result;
    }
    
    /**
    *説明：　　    isCheckSD()
    *内容：    　SD選択時はSDのマウント状態、それ以外はtrue
     */
    public static boolean isCheckSD(){
        // Returns false only when the SD folder is selected and external storage is not "mounted";
        // any other folder choice gives true.
        sp = thisObj.getSharedPreferences(thisObj.getPackageName()+"_preferences", MODE_MULTI_PROCESS);
        String folder = sp.getString("key_folder", "");
        String sdstat = Environment.getExternalStorageState();
        boolean ret = false; 
        
        ret = (folder != null && folder.equals("folder_sd"));
        if(ret){
            ret = sdstat.equals("mounted");
        } else {
            ret = true;
        }
       
        return ret; 
       }
    
    public void publishMountStrageCntents(String action_from) {
    	
        // Adds a medium that appears while the server is active: ignores paths already listed,
        // waits up to 20 × 500 ms for RUN, accepts only SD_Path entries, then creates folders and
        // links, republishes topdir and starts observers, in that order.
        Log.e("makeSymb", "publishMountStrageCntents() start : " + action_from);
        for (int i = 0; i < mountStorage.size(); i++) {
            if (mountStorage.get(i).mountMediaPath.equals(action_from)) {
                Log.d("makeSymb", "This mount path is already put : " +action_from);
                return;
            }
        }
            int retry = 0;
    
            // wait up to 20 x 500ms for the DMS to run
            for(retry = 0; retry < 20; retry++){
                Log.d("makeSymb", "dmsStatus = " + dmsStatus + ", waitretry = " + retry);
                if( dmsStatus == DMS_STATUS_RUN){
                    break;
                }
                
                try {
                    Thread.sleep(500);
                    } catch (Exception e1) {}
            }
            
            if(dmsStatus != DMS_STATUS_RUN){
                Log.d("makeSymb", "dms not run！ dmsStatus = " + dmsStatus);
                return;
            }
    
            boolean addRet = addMountStorage(action_from);
            
            if (!addRet) {
                Log.e("makeSymb", "Mount media is unsupported.");
                return;
            }
            makeFolder(action_from);
            
            makeSymbolicLink(action_from);
        
            // Links are made before this call, so the republished topdir already contains the new
            // medium's folders.
            dms.setTopContainer(TOP_PATH, "title", true);
            

    
        initObservers(action_from);
            
        Log.e("makeSymb", "publishMountStrageCntents() end");
    }
    
    
/**
 * 内部ストレージとブロック数が異なればマウントされているとみなす。
 */
public static boolean isSdCardMounted(String extSD) {
    // Treats the volume as separate storage when its total block count differs from the primary
    // storage's; equal counts are read as the same storage, so the volume counts as not mounted.
    String path_primary = Environment.getExternalStorageDirectory().getAbsolutePath();
    StatFs statFs_int = new StatFs(path_primary);
    StatFs statFs = new StatFs(extSD);

    boolean ret;

    if (statFs.getBlockCount() != statFs_int.getBlockCount()) {
        ret = true;
    } else {
        ret = false;
    }

    return ret;
}

    
/**
 * 接続済みのマウントメディアのパスを取得。
 */
    public void getAlreadyMountStorage() {

        // Rebuilds mountStorage from scratch with new MountMedia objects whose observer lists are
        // empty, adding primary storage only when the system reports it mounted.
        Log.d("DmsService", "getAlreadyMountStorage()");

        boolean isExist = false;

        //### 一旦全てクリア
        mountStorage.clear();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path_primary = Environment.getExternalStorageDirectory().getAbsolutePath();

            for (int i = 0; i < mountStorage.size(); i++) {
                if (mountStorage.get(i).mountMediaPath.equals(path_primary)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                addMountStorage(path_primary);
            }
        }
        // Starts at 1 because entry 0 is primary storage; a secondary entry that is not mounted
        // has its links and folders under topdir removed in the same order as deleteSymbolic.
        for (int i = 1; i < SD_Path.length; i++) {
            isExist = false;

            File path_secondary = new File(SD_Path[i][0]);
            String path = path_secondary.getAbsolutePath();
            if (isSdCardMounted(path)) {
                for (int j = 0; j < mountStorage.size(); j++) {
                    if (mountStorage.get(j).mountMediaPath.equals(path_secondary)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    addMountStorage(path);
                }
            } else {
                // topdirのシンボリックリンクは消しておく
                for (int j = 0; j < SYMBOLIC_PATH_ARRAY.length; j++) {
                    File symbolilcFolder = new File(packageTopName + "topdir" + SD_Path[i][1] + SYMBOLIC_PATH_ARRAY[j], "");
                    symbolilcFolder.delete();

                }
                File photoDir = new File(packageTopName + "topdir" + SD_Path[i][1] + FOLDER_PATH_PHOTO);
                if (photoDir.exists()) {
                    photoDir.delete();
                }
                File musicDir = new File(packageTopName + "topdir" + SD_Path[i][1] + FOLDER_PATH_MUSIC);
                if (musicDir.exists()) {
                    musicDir.delete();
                }
                File videoDir = new File(packageTopName + "topdir" + SD_Path[i][1] + FOLDER_PATH_VIDEO);
                if (videoDir.exists()) {
                    videoDir.delete();
                }
                File mediaBranch = new File(packageTopName + "topdir" + SD_Path[i][1]);
                if (mediaBranch.exists()) {
                    mediaBranch.delete();
                }
            }

        }

        for (int i = 0; i < mountStorage.size(); i++) {
            Log.d("DmsService", "mountStorage[" + i +"] : " + mountStorage.get(i).mountMediaPath);
        }
    }

	public boolean addMountStorage(String mountPath) {
		
		// Accepts only exact SD_Path matches: "/mnt/sdcard" gets branch "/" and is appended; any
		// other path returns false and is not listed.
		boolean result = false;
		Log.e("DmsService", "addMountStorage()");
		MountMedia mediaInfo = new MountMedia();
		mediaInfo.mountMediaPath	= mountPath;
		mediaInfo.observers			= new CopyOnWriteArrayList<FileObserver>();
		
		
        int i = 0;
        for (i = 0; i < SD_Path.length; i++) {
        	if (SD_Path[i][0].equals(mountPath)) {
        		mediaInfo.symbolicLinkDir = SD_Path[i][1];
        		break;
        	}
        }
        if (i >= SD_Path.length) {
            Log.e("DmsService", "Mount media is unsupported.");
        } else {
        	mountStorage.add(mediaInfo);
        	result = true;
        }
        
        return result;
        
	}
	
	public boolean delMountStorage(String mountPath) {
		
		// Removes only the first entry with this path and reports whether one was found; its
		// observers are not stopped here.
		Log.e("DmsService", "delMountStorage()");
		boolean result = false;
		for (int i = 0; i < mountStorage.size(); i++) {
			if (mountStorage.get(i).mountMediaPath.equals(mountPath)) {
				mountStorage.remove(i);
				Log.e("DmsService", "delete mount path : " +mountPath );
				result = true;
				break;
			}
		}
		return result;
	}
    
	private void initializeValues(){
        // Disables and kills the server, then resets the network name, folder and server name,
        // clears key_assets so the next open() copies the assets again, resets the dialog
        // settings, and broadcasts completion.
        Log.d("DmsService", "	initializeValues()");
        makeToDisable();
        
        //すべての設定情報を初期化
        sp = getApplicationContext().getSharedPreferences(thisObj.getPackageName() + "_preferences",MODE_MULTI_PROCESS);
        Editor editor = sp.edit();
        editor.putString(KEY_SETTING_AP,null);
        editor.putString(KEY_FOLDER, KEY_FOLDER_PHONE);
        editor.putString(KEY_DMS_NAME, this.getString(R.string.edittext_default_name));
        editor.commit();
        
        SharedPreferences shsp = this.getSharedPreferences(ASSETS_INFO_PREF_NAME, MODE_PRIVATE);
        Editor edit = shsp.edit();
        edit.putBoolean("key_assets", false);
        edit.commit();
        
        SharedPreferences dsp = this.getSharedPreferences("dialog_info", MODE_PRIVATE);
        Editor ed = dsp.edit();
        ed.putString("key_server_name", this.getString(R.string.edittext_default_name));
        ed.putBoolean("key_server_name_show", false);
        ed.putBoolean("key_wrong_name_show", false);
        ed.commit();
        
        //初期化完了の通知
        Intent intent = new Intent(ACTION_COMPLETE_RESET_SETINGS);
        this.sendBroadcast(intent);
        Log.d("DmsService", "Complete Reset. send Intent");
    }
}
