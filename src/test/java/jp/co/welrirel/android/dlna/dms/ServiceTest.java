package jp.co.welrirel.android.dlna.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The receiver, the service's reactions, its folder watching and its binder APIs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Folders below Host.SDCARD, which Host.media prefixes.
     */
    private static final String MUSIC = "PRIVATE/SHARP/CM/MUSIC/";
    private static final String SEND = "PRIVATE/SHARP/CM/.DLNA/senddata/";

    /**
     * nanoTime gives each test instance its own file names.
     */
    private final String tag = "t" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    private static IDmsServiceApi api() {
        // Binds anew on every call, so it always reaches the current Host.service.
        return IDmsServiceApi.Stub.asInterface(Host.service.get().onBind(new Intent(IDmsServiceApi.class.getName())));
    }

    private static String profile(File file) throws Exception {
        return api().SharpDms_GetDLNAProfile(file.getPath(), "Renderer");
    }

    private static Intent deleteData(File file) {
        return new Intent(DmsService.ACTION_DMS_DELETE_DATA).putExtra("FILE_PATH", file.getPath());
    }

    private static Intent mediaIntent(String action) {
        // The file: data makes Host.send hand the intent straight to DmsReceiver.
        return new Intent(action, Uri.parse("file://" + Host.SDCARD.getPath()));
    }

    @Test
    public void receiverStartsTheServiceWithEachAction() {
        // With key_dms_enable unset these three actions start nothing; reset and delete-data start
        // the service whether or not it is enabled.
        String[] whenEnabled = {Intent.ACTION_BOOT_COMPLETED, ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_MEDIA_MOUNTED};
        for (String action : whenEnabled) {
            Host.send(action.startsWith("android.intent.action.MEDIA") ? mediaIntent(action) : new Intent(action));
        }
        assertNull(shadowOf(Host.app()).getNextStartedService());

        Host.send(new Intent(DmsService.ACTION_RESET_SETINGS));
        Host.send(new Intent(DmsService.ACTION_DMS_DELETE_DATA).putExtra("FILE_PATH", "/mnt/sdcard/a.mp3"));
        Host.prefs().edit().putBoolean("key_dms_enable", true).commit();
        for (String action : whenEnabled) {
            Host.send(action.startsWith("android.intent.action.MEDIA") ? mediaIntent(action) : new Intent(action));
        }
        // Every start carries the IDmsService action and the app's package, with the received
        // action in the "action" extra, and starts appear in the order the broadcasts were sent.
        String[] expected = {DmsService.ACTION_RESET_SETINGS, DmsService.ACTION_DMS_DELETE_DATA,
            Intent.ACTION_BOOT_COMPLETED, ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_MEDIA_MOUNTED};
        List<Intent> started = shadowOf(Host.app()).getAllStartedServices();
        assertEquals(expected.length, started.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(IDmsService.class.getName(), started.get(i).getAction());
            assertEquals(Host.app().getPackageName(), started.get(i).getPackage());
            assertEquals(expected[i], started.get(i).getStringExtra("action"));
        }
        assertEquals("/mnt/sdcard/a.mp3", started.get(1).getStringExtra("FILE_PATH"));
        // Index 4 is the media mount, whose action_from holds the path of the intent's file: URI.
        assertEquals("/mnt/sdcard", started.get(4).getStringExtra("action_from"));
    }

    @Test
    public void resetRestoresTheDefaults() {
        // Android restarts the sticky service after its process died, with no intent.
        Host.createService().onStartCommand(null, 0, 1);
        Host.prefs().edit().putString("setting_ap", Host.AP).putString("key_folder", "folder_sd")
                .putString("key_dms_name", "Den").putBoolean("key_dms_enable", true).commit();
        Host.broadcast(new Intent(DmsService.ACTION_RESET_SETINGS));
        assertNull(Host.prefs().getString("setting_ap", null));
        assertEquals("folder_phone", Host.prefs().getString("key_folder", null));
        assertEquals(Host.app().getString(R.string.edittext_default_name), Host.prefs().getString("key_dms_name", null));
        assertFalse(Host.prefs().getBoolean("key_dms_enable", true));
        // The completion broadcast must be the last one sent, after all settings have been
        // written.
        assertEquals(DmsService.ACTION_COMPLETE_RESET_SETINGS, shadowOf(Host.app()).getBroadcastIntents().get(shadowOf(Host.app()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void apiGivesProfilesWhileRunningAndDeleteDataWithdraws() throws Exception {
        // Only media types in a shared folder are published: the text file beside the song and the
        // song outside the shared folders get no profile.
        File song = Host.media(MUSIC + tag + ".mp3", new byte[16]);
        File note = Host.media(MUSIC + tag + ".txt", new byte[16]);
        File unshared = Host.media("Other/" + tag + ".mp3", new byte[16]);
        Host.boot("folder_phone");
        assertTrue(Host.settled(DmsService.DMS_STATUS_RUN));
        assertEquals("MP3", profile(song));
        assertNull(profile(note));
        assertNull(profile(unshared));
        assertTrue(api().isDmsActivity());

        // Delete-data withdraws the song from the server without removing it from the storage.
        Host.broadcast(deleteData(song));
        assertNull(profile(song));

        Host.service.get().close();
        assertFalse(api().isDmsActivity());
    }

    @Test
    public void wifiLostStopsARunningServerAndRegainedRestartsItWithItsContent() throws Exception {
        File song = Host.media(MUSIC + tag + ".mp3", new byte[16]);
        File withdrawn = Host.media(MUSIC + tag + "-withdrawn.mp3", new byte[16]);
        Host.boot("folder_phone");
        // The same list object is checked after the restart, so a restart must not add a second
        // set of folder observers.
        List<FileObserver> watching = Host.service.get().mountStorage.get(0).observers;
        int watched = watching.size();
        // Withdrawn before Wi-Fi is lost, and still not published after the restart, so
        // withdrawals outlive a stop and a start.
        Host.broadcast(deleteData(withdrawn));
        Host.connect(null);
        Host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.await(() -> Host.settled(DmsService.DMS_STATUS_STOP)));

        Host.connect(Host.AP);
        Host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.await(() -> Host.settled(DmsService.DMS_STATUS_RUN)));
        assertEquals("MP3", profile(song));
        assertNull(profile(withdrawn));
        assertEquals(watched, watching.size());
    }

    @Test
    public void cardMountedWhilePreparingIsPublishedOnceRunning() throws Exception {
        final File song = Host.media(MUSIC + tag + ".mp3", new byte[16]);
        Host.boot("folder_phone");
        // The server is closed, then a boot arrives while the card is unmounted; after the mount
        // broadcast the status is still ready, and the song appears only once the server is
        // running.
        Host.service.get().close();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.broadcast(mediaIntent(Intent.ACTION_MEDIA_MOUNTED));
        assertEquals(DmsService.DMS_STATUS_READY, DmsService.dmsStatus);
        assertTrue(Host.await(() -> "MP3".equals(profile(song))));
    }

    @Test
    public void unmountingTheSharedCardStopsARunningServer() throws Exception {
        Host.boot("folder_sd");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Host.broadcast(mediaIntent(Intent.ACTION_MEDIA_UNMOUNTED));
        assertTrue(Host.await(() -> Host.settled(DmsService.DMS_STATUS_STOP)));
        // Stopping on an unmount also drops every mounted-storage entry along with its observers.
        assertTrue(Host.service.get().mountStorage.isEmpty());
    }

    @Test
    public void watchedFoldersAddNewFoldersAndWithdrawDeletedFiles() throws Exception {
        final File song = Host.media(MUSIC + tag + ".mp3", new byte[16]);
        File spare = Host.media(tag + "-spare.mp3", new byte[16]);
        Host.boot("folder_phone");
        final List<FileObserver> watching = Host.service.get().mountStorage.get(0).observers;
        final int watched = watching.size();

        final File folder = new File(Host.SDCARD, MUSIC + tag);
        // Withdrawing a path before anything exists there does not keep a folder later made at
        // that path from being watched and published.
        Host.broadcast(deleteData(folder));
        final File inFolder = Host.media(MUSIC + tag + "/a.mp3", new byte[16]);
        Host.media(MUSIC + tag + "/b.mp3", new byte[16]);
        assertTrue(Host.await(() -> "MP3".equals(profile(inFolder))));
        // One more observer for the new folder and no more, even though two files were written
        // into it.
        assertTrue(Host.await(() -> watching.size() == watched + 1));

        assertEquals("MP3", profile(song));
        song.delete();
        // A hard link puts content back at the song's path at once, yet the delete event still
        // withdraws it.
        Files.createLink(song.toPath(), spare.toPath());
        assertTrue(Host.await(() -> profile(song) == null));
    }

    @Test
    public void serviceControlCancelsAndCloses() throws Exception {
        Host.prefs().edit().putString("setting_ap", Host.AP).putString("key_folder", "folder_phone").commit();
        Host.createService();
        IDmsService control = IDmsService.Stub.asInterface(Host.service.get().onBind(new Intent(IDmsService.class.getName())));
        // open returns with the status already ready, and cancel sets the stopped status before
        // the threads have ended, hence the later await; close then kill leaves the null status.
        control.open();
        assertEquals(DmsService.DMS_STATUS_READY, control.getstatus());
        control.cancel();
        assertEquals(DmsService.DMS_STATUS_STOP, control.getstatus());
        assertTrue(Host.await(() -> Host.settled(DmsService.DMS_STATUS_STOP)));
        control.close();
        control.kill();
        assertEquals(DmsService.DMS_STATUS_NULL, control.getstatus());
    }

    @Test
    public void profilesFollowEachLinkedFolder() throws Exception {
        // Profiles depend on both the folder and the extension: an .mp4 in the music folder gets
        // an audio profile, elsewhere a video one. JPEG profiles follow the size written by
        // Host.jpeg: 640×480 gives JPEG_SM, 1024×768 JPEG_MED and 4000×3000 JPEG_LRG.
        File[] files = {
            Host.media("PRIVATE/SHARP/CM/PICTURE/" + tag + ".jpg", Host.jpeg(640, 480)),
            Host.media(MUSIC + tag + ".mp4", new byte[16]),
            Host.media("PRIVATE/SHARP/CM/SOUND/" + tag + ".wav", new byte[16]),
            Host.media("PRIVATE/BeatJam/" + tag + ".mp3", new byte[16]),
            Host.media("PRIVATE/SHARP/CM/MOVIE/" + tag + ".3gp", new byte[16]),
            Host.media("DCIM/" + tag + ".JPG", Host.jpeg(1024, 768)),
            Host.media("DCIM/" + tag + ".mp4", new byte[16]),
            Host.media(SEND + tag + ".l16", new byte[16]),
            Host.media(SEND + tag + ".mp4", new byte[16]),
            Host.media(SEND + tag + ".jpeg", Host.jpeg(4000, 3000)),
        };
        File dcimPng = Host.media("DCIM/" + tag + ".png", new byte[16]);
        String[] expected = {"JPEG_SM", "AAC_ISO_320", "LPCM", "MP3", "AVC_MP4_BL_CIF15_AAC_520", "JPEG_MED",
            "AVC_MP4_BL_CIF15_AAC_520", "LPCM", "AVC_MP4_BL_CIF15_AAC_520", "JPEG_LRG"};
        Host.boot("folder_phone");
        for (int i = 0; i < files.length; i++) {
            // The file name as the message shows which entry failed.
            assertEquals(files[i].getName(), expected[i], profile(files[i]));
        }
        assertNull(profile(dcimPng));
        // A different renderer name gives the same JPEG profile for the same file.
        assertEquals("JPEG_SM", api().SharpDms_GetDLNAProfile(files[0].getPath(), "AQUOS LC-40"));
    }

    @Test
    public void sdCheckFollowsTheChosenFolder() {
        Host.createService();
        // isCheckSD is false only when folder_sd is chosen and the storage is unmounted; the phone
        // folder passes either way.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Host.prefs().edit().putString("key_folder", "folder_sd").commit();
        assertFalse(DmsService.isCheckSD());
        Host.prefs().edit().putString("key_folder", "folder_phone").commit();
        assertTrue(DmsService.isCheckSD());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.prefs().edit().putString("key_folder", "folder_sd").commit();
        assertTrue(DmsService.isCheckSD());
    }

    @Test
    public void openFailsWhenTheTopContainerCannotBeSet() throws Exception {
        DmsService service = Host.createService();
        service.dmsclose();
        // TOP_PATH is a private static field, so reflection points it at a folder that does not
        // exist.
        Field top = DmsService.class.getDeclaredField("TOP_PATH");
        top.setAccessible(true);
        top.set(null, new File(Host.app().getFilesDir(), "missing").getPath() + "/");
        // With the ready status and the missing folder, dmsopen throws a DmsException whose errMsg
        // is "setTop error".
        DmsService.dmsStatus = DmsService.DMS_STATUS_READY;
        try {
            service.dmsopen("Test Server", false, false);
            throw new AssertionError("dmsopen passed");
        } catch (DmsException e) {
            assertEquals("setTop error", e.errMsg);
        }
        service.dmsclose();
        // With the stopped status, the same missing folder opens without an exception.
        DmsService.dmsStatus = DmsService.DMS_STATUS_STOP;
        service.dmsopen("Test Server", false, false);
        service.dmsclose();
    }
}
