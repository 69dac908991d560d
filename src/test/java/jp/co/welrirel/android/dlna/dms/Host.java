/*
 * Test support that stands in for the device and for the system's delivery of services and
 * broadcasts. Each test calls device() first; it ends the previous test's server, resets static
 * app state and removes files made by media, then sets the maker, a mounted storage directory, two
 * scanned access points and a Wi-Fi connection. createService builds DmsService once and hands its
 * binder to every bindService, and deliverStarts passes queued startService intents to that same
 * object. The static service, crashes and created lists are shared by all helpers and carry over
 * until the next device() call. await and settled let tests wait for the app's own threads while
 * the main looper keeps running.
 */
package jp.co.welrirel.android.dlna.dms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part, as Android does it for the app: the device (maker SHARP, storage mounted at
 * /mnt/sdcard, Wi-Fi on and connected), and the delivery of startService/bindService to DmsService.
 */
final class Host {
    /**
     * AP is the access point device() connects to; OTHER_AP is only scanned, so storing it gives
     * an access point that does not match the connection.
     */
    static final String AP = "home-ap";
    static final String OTHER_AP = "cafe-ap";
    static final File SDCARD = new File("/mnt/sdcard");

    /**
     * Null until createService runs or the first start is delivered; freshProcess sets it back to
     * null.
     */
    static ServiceController<DmsService> service;
    /** The exceptions that ended one of the app's threads, as Android reports a crash. */
    static final List<String> crashes = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Kept in creation order so that freshProcess, deleting from the end, removes each file before
     * the folder that holds it.
     */
    private static final List<File> created = new ArrayList<File>();

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process on the SHARP device: no app state is left from an earlier run. */
    static void device() throws Exception {
        freshProcess();
        crashes.clear();
        // Records uncaught exceptions from any thread instead of letting them end the test run;
        // tests then assert the list is empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(thread.getName() + ": " + e));
        ShadowBuild.setManufacturer("SHARP");
        // Unbinding then does not call onServiceDisconnected by itself; tests that want a lost
        // connection call it directly.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks with 50000 free and 50000 available, so StatFs reads of the data
        // directory see half of it free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        shadowOf(wifi()).setScanResults(Arrays.asList(scan(AP), scan(OTHER_AP)));
        connect(AP);
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult scan(String ssid) {
        // All values except the SSID are fixed, so the two scan entries differ only by name.
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412);
    }

    /** Wi-Fi on and connected to the access point ssid, or off when ssid is null. */
    static void connect(String ssid) {
        // Null both turns Wi-Fi off and reports a disconnected link with an unknown SSID.
        wifi().setWifiEnabled(ssid != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf(info).setSupplicantState(ssid == null ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** Android creates the service when the app first starts or binds it; its binder answers binds. */
    static DmsService createService() {
        // create() runs onCreate once; the binder it returns for the IDmsService action then
        // answers every bindService to this component.
        service = Robolectric.buildService(DmsService.class).create();
        Intent bind = new Intent(IDmsService.class.getName());
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DmsService.class), service.get().onBind(bind));
        return service.get();
    }

    /** Delivers each intent the app started with startService to DmsService. */
    static void deliverStarts() {
        Intent started;
        // Drains the whole queue and sends every start to the same service object, creating it
        // only for the first start when none exists yet.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null) {
                createService();
            }
            service.withIntent(started).startCommand(0, 1);
        }
    }

    /** A tap on a preference of the screen, through its list. */
    static void tap(PreferenceActivity activity, Preference preference) {
        // Idling first makes sure the list has been filled; idling afterwards runs the work the
        // click handlers posted.
        idle();
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matching is by identity, so only that preference object is clicked, at every
            // position where it appears.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 50 ms give the 20 s limit; a timeout returns false instead of throwing, so
        // callers wrap the call in assertTrue.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The stored settings of an enabled server whose access point is AP, then a boot as Android delivers it. */
    static DmsService boot(String folder) throws Exception {
        // commit writes the settings synchronously, so the receiver that handles the boot
        // broadcast already reads them.
        prefs().edit().putBoolean("key_dms_enable", true).putString("setting_ap", AP)
                .putString("key_dms_name", "Test Server").putString("key_folder", folder).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        deliverStarts();
        // The await result is ignored: the service is returned even when it never reached running,
        // so tests that need that state assert it themselves.
        await(() -> settled(DmsService.DMS_STATUS_RUN));
        return service.get();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Delivers a broadcast as Android does. Robolectric registers the manifest's receivers by their
     * actions alone, so a media intent (file: data) is handed to DmsReceiver, as its filter matches.
     */
    static void send(Intent intent) {
        // Intents carrying data go straight to a new DmsReceiver; all others go through
        // sendBroadcast. Both are followed by idle so that posted work runs.
        if (intent.getData() != null) {
            new DmsReceiver().onReceive(app(), intent);
        } else {
            app().sendBroadcast(intent);
        }
        idle();
    }

    /** A broadcast, then the service starts it made. */
    static void broadcast(Intent intent) {
        send(intent);
        deliverStarts();
    }

    /** A file under the storage, made with its folder; both are removed again when the next test starts. */
    static File media(String path, byte[] data) throws Exception {
        File file = new File(SDCARD, path);
        // mkdirs is true only when it created something, and only the deepest folder is recorded,
        // so folders that already existed and any parent folders it created are kept.
        if (file.getParentFile().mkdirs()) {
            created.add(file.getParentFile());
        }
        Files.write(file.toPath(), data);
        created.add(file);
        return file;
    }

    /** The head of a JPEG of that size: its SOF0 segment. */
    static byte[] jpeg(int width, int height) {
        // Height comes before width, each written as a high byte then a low byte, so 640 becomes 2
        // and 128; sizes above 65535 lose their high bits.
        return new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xC0, 0, 17, 8,
            (byte) (height >> 8), (byte) height, (byte) (width >> 8), (byte) width,
            3, 1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1, (byte) 0xFF, (byte) 0xD9};
    }

    /** The app's own threads that are still running. */
    static List<Thread> appThreads() {
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The Wi-Fi thread is found by the suffix of its class name, the others by their type.
            if (t instanceof OpenStartDms || t instanceof ReStartDms || t instanceof DmsStartThread
                    || t instanceof ExecuteUnix || t.getClass().getName().contains("$APSettingWiFiThread")) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** The service is in that status and none of its threads is still on the way. */
    static boolean settled(int status) {
        // The status alone is not enough, because it can change before the thread that set it has
        // ended.
        return DmsService.dmsStatus == status && appThreads().isEmpty();
    }

    /**
     * Ends the last test's server and its daemon and waits for the app's threads, then drops the
     * app's static state (paths are set again), as a new process starts.
     */
    static void freshProcess() throws Exception {
        // The server is closed and then killed before the threads are joined, and each thread is
        // given up to 20 s.
        if (service != null) {
            service.get().close();
            service.get().kill();
        }
        for (Thread t : appThreads()) {
            t.join(20000);
        }
        for (Class<?> c : new Class<?>[] {DmsService.class, DmsSettingMenu.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only non-final static fields that are not Strings are reset, so path strings
                // keep their values; int fields become 0, boolean fields false and every other
                // type null.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0
                            : f.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        service = null;
        // Going backwards deletes files before the folders that held them, so each folder is empty
        // when it is deleted.
        for (int i = created.size() - 1; i >= 0; i--) {
            created.get(i).delete();
        }
        created.clear();
    }
}
