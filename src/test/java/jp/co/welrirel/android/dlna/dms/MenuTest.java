/*
 * Robolectric tests of the settings menu, the access-point chooser, the folder chooser and the
 * server-name check. Each test starts from Host.device() and a created service, so binds from the
 * menu reach the service's binder. launch takes the menu through setup, delivers the service
 * starts it issued and runs the main looper. Tests then drive the screen through Host.tap and
 * dialog buttons, and they check state in the stored preferences, in DmsService.dmsStatus, in the
 * recorded status broadcasts and in the menu's preference fields. Waits use Host.await, because
 * the server starts and stops on the app's own threads.
 */
package jp.co.welrirel.android.dlna.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen and the activities it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        // device() must run first, because it resets the static state and clears the service that
        // createService then sets.
        Host.device();
        Host.createService();
    }

    private static DmsSettingMenu launch() {
        DmsSettingMenu menu = Robolectric.buildActivity(DmsSettingMenu.class).setup().get();
        // The menu may start the service while it is created; those starts only reach it here.
        Host.deliverStarts();
        Host.idle();
        return menu;
    }

    private static String text(int id) {
        return Host.app().getString(id);
    }

    private static List<Integer> statusBroadcasts() {
        List<Integer> statuses = new ArrayList<Integer>();
        // Every broadcast sent since the test began is recorded; only status changes are kept, and
        // an intent without the status extra gives -1.
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
            if (i.getAction().equals("jp.co.welrirel.android.dlna.dms.intent.action.DMS_STATUS_CHANGE")) {
                statuses.add(i.getIntExtra(DmsService.KEY_NOTIFICATION_STATUS, -1));
            }
        }
        return statuses;
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        Host.idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search that returns the first EditText in view order, or null when there is
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void screenShowsEntriesAndTheirSummaries() {
        DmsSettingMenu menu = launch();
        // With no stored access point the enable entry starts disabled and unchecked, and no
        // status has been set yet.
        assertEquals(3, menu.getPreferenceScreen().getPreferenceCount());
        assertEquals(text(R.string.checkbox_title), menu.p_dms_enable.getTitle());
        assertFalse(menu.p_dms_enable.isEnabled());
        assertFalse(menu.p_dms_enable.isChecked());
        assertEquals(text(R.string.apmenu_no_select), menu.p_ap_setting.getSummary());
        assertEquals("name: Android Media Server", menu.p_name_setting.getSummary());
        assertEquals(DmsService.DMS_STATUS_NULL, DmsService.dmsStatus);
    }

    @Test
    public void menuFinishesOnAnotherMaker() {
        // Any maker other than the one device() sets makes onCreate finish before the preferences
        // are bound, so p_dms_enable stays null.
        ShadowBuild.setManufacturer("OTHER");
        DmsSettingMenu menu = Robolectric.buildActivity(DmsSettingMenu.class).create().get();
        assertTrue(menu.isFinishing());
        assertNull(menu.p_dms_enable);
    }

    @Test
    public void enableRunsTheServerOnTheChosenAccessPoint() throws Exception {
        // The stored access point matches the connected one, which is what lets the server run.
        Host.prefs().edit().putString("setting_ap", Host.AP).commit();
        final DmsSettingMenu menu = launch();
        Host.tap(menu, menu.p_dms_enable);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits for both the running status and the progress dialog to close, because the dialog
        // closes on the main looper after the status has changed.
        assertTrue(Host.await(() -> Host.settled(DmsService.DMS_STATUS_RUN) && !ShadowDialog.getLatestDialog().isShowing()));
        // Exactly two status broadcasts, 1 then 3, with no repeats and nothing in between.
        assertEquals(Arrays.asList(1, 3), statusBroadcasts());
        assertEquals(Collections.emptyList(), Host.crashes);
        assertTrue(menu.p_dms_enable.isChecked());
        assertEquals(text(R.string.dlna_work_msg_run), menu.p_dms_enable.getSummary());
        assertFalse(menu.p_ap_setting.isEnabled());
        assertFalse(menu.p_name_setting.isEnabled());
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(text(R.string.notification_status_run), shadowOf(nm).getNotification(R.string.app_name).tickerText);
        // The daemon file placed in the app's files folder must be readable, writable and runnable
        // by its owner only.
        assertEquals("rwx------", PosixFilePermissions.toString(
                Files.getPosixFilePermissions(new File(Host.app().getFilesDir(), "ndk_dms").toPath())));
    }

    @Test
    public void enableOnAnotherAccessPointStops() throws Exception {
        // The stored access point differs from the connected one, so enabling ends in the stopped
        // status and the name entry stays editable.
        Host.prefs().edit().putString("setting_ap", Host.OTHER_AP).commit();
        DmsSettingMenu menu = launch();
        Host.tap(menu, menu.p_dms_enable);
        assertTrue(Host.await(() -> Host.settled(DmsService.DMS_STATUS_STOP)));
        assertEquals(text(R.string.dlna_work_msg_stop), menu.p_dms_enable.getSummary());
        assertTrue(menu.p_name_setting.isEnabled());
    }

    @Test
    public void cancelWhilePreparingTurnsTheServerOff() throws Exception {
        Host.prefs().edit().putString("setting_ap", Host.AP).commit();
        DmsSettingMenu menu = launch();
        Host.tap(menu, menu.p_dms_enable);
        // Waiting for the ready status makes sure the dialog being clicked is the progress dialog,
        // whose positive button cancels.
        assertTrue(Host.await(() -> DmsService.dmsStatus == DmsService.DMS_STATUS_READY));
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.await(() -> Host.settled(DmsService.DMS_STATUS_NULL)));
        assertFalse(menu.p_dms_enable.isChecked());
        // The default true means a missing key would also fail, so this proves the flag was
        // written back as false.
        assertFalse(Host.prefs().getBoolean("key_dms_enable", true));

        // The service's process died: Android reports the connection lost, then the user turns the server on and cancels.
        for (ServiceConnection connection : shadowOf(Host.app()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(Host.app(), DmsService.class));
        }
        Host.tap(menu, menu.p_dms_enable);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(menu.p_dms_enable.isChecked());
        assertTrue(Host.await(() -> Host.appThreads().isEmpty()));
    }

    @Test
    public void tappingARunningServerTurnsItOff() throws Exception {
        // boot leaves the server running before the menu opens, so the menu shows the locked
        // running state.
        Host.boot("folder_phone");
        DmsSettingMenu menu = launch();
        assertFalse(menu.p_name_setting.isEnabled());
        Host.tap(menu, menu.p_dms_enable);
        // Checked without await: turning a running server off has fully settled by the time the
        // tap returns.
        assertTrue(Host.settled(DmsService.DMS_STATUS_NULL));
        assertFalse(menu.p_dms_enable.isChecked());
        assertTrue(menu.p_ap_setting.isEnabled());
        assertTrue(menu.p_name_setting.isEnabled());
    }

    @Test
    public void accessPointIsStoredFromTheScanList() {
        APSettingActivity first = Robolectric.buildActivity(APSettingActivity.class).setup().get();
        assertEquals(2, first.getPreferenceScreen().getPreferenceCount());
        // With no stored access point, the first choice is stored right away and the chooser
        // finishes.
        Host.tap(first, first.getPreferenceScreen().findPreference(Host.AP));
        assertEquals(Host.AP, Host.prefs().getString("setting_ap", null));
        assertTrue(first.isFinishing());

        APSettingActivity change = Robolectric.buildActivity(APSettingActivity.class).setup().get();
        Host.tap(change, change.getPreferenceScreen().findPreference(Host.OTHER_AP));
        // With an access point already stored, a new choice asks for confirmation, and the old
        // value stays until the positive button is clicked.
        assertEquals(Host.AP, Host.prefs().getString("setting_ap", null));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Host.OTHER_AP, Host.prefs().getString("setting_ap", null));
    }

    @Test
    public void accessPointWithWifiOffTurnsWifiOnFirst() throws Exception {
        Host.prefs().edit().putString("setting_ap", Host.AP).commit();
        // Wi-Fi off: the access-point entry first asks to turn Wi-Fi on, shows a progress dialog,
        // then opens the chooser with the stored access point removed.
        Host.connect(null);
        final DmsSettingMenu menu = launch();
        Host.tap(menu, menu.p_ap_setting);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.await(() -> shadowOf(menu).peekNextStartedActivity() != null));
        assertEquals(APSettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Host.wifi().isWifiEnabled());
        assertNull(Host.prefs().getString("setting_ap", null));
    }

    @Test
    public void serverNameIsCheckedAndStored() {
        DmsSettingMenu menu = launch();
        Host.tap(menu, menu.p_name_setting);
        editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("Living Room");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Living Room", Host.prefs().getString("key_dms_name", null));
        assertEquals("name: Living Room", menu.p_name_setting.getSummary());

        Host.tap(menu, menu.p_name_setting);
        // An empty name is replaced by the default name rather than being stored empty.
        editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.edittext_default_name), Host.prefs().getString("key_dms_name", null));

        Host.tap(menu, menu.p_name_setting);
        // A name the check rejects keeps the stored value, shows the validation message, and once
        // that is dismissed reopens the edit dialog with the typed text still in it.
        editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("Den\u4e00");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.edittext_default_name), Host.prefs().getString("key_dms_name", null));
        assertEquals(text(R.string.edittext_validatedialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Den\u4e00",
                editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).getText().toString());
    }

    @Test
    public void anotherSharedFolderIsAskedForAndStored() {
        // Starting from the phone folder, choosing the SD button finishes the chooser; the next
        // menu launch asks about the change and stores folder_sd only on the positive button.
        Host.prefs().edit().putString("key_folder", "folder_phone").commit();
        SelectFolderActivity select = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        RadioButton sd = (RadioButton) select.findViewById(R.id.sd);
        assertTrue(sd.isEnabled());
        sd.performClick();
        assertTrue(select.isFinishing());

        launch();
        assertEquals(text(R.string.folder_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("folder_sd", Host.prefs().getString("key_folder", null));
    }

    @Test
    public void statusLocksAndUnlocksTheEntries() {
        DmsSettingMenu menu = launch();
        // Calls refleshSelectable directly with status numbers: 3 locks both entries and shows
        // running, 1 locks them and shows the dialog title, 2 unlocks them and keeps the entry
        // checked with the stopped text, and 0 unchecks it.
        menu.refleshSelectable(3);
        assertFalse(menu.p_ap_setting.isEnabled());
        assertFalse(menu.p_name_setting.isEnabled());
        assertEquals(text(R.string.dlna_work_msg_run), menu.p_dms_enable.getSummary());
        menu.refleshSelectable(1);
        assertFalse(menu.p_ap_setting.isEnabled());
        assertEquals(text(R.string.dlna_dialog_title), menu.p_dms_enable.getSummary());
        menu.refleshSelectable(2);
        assertTrue(menu.p_ap_setting.isEnabled());
        assertTrue(menu.p_name_setting.isEnabled());
        assertTrue(menu.p_dms_enable.isChecked());
        assertEquals(text(R.string.dlna_work_msg_stop), menu.p_dms_enable.getSummary());
        menu.refleshSelectable(3);
        menu.refleshSelectable(0);
        assertTrue(menu.p_name_setting.isEnabled());
        assertFalse(menu.p_dms_enable.isChecked());
    }

    @Test
    public void nameCheckWeighsCharactersUpToForty() {
        assertNull(DmsSettingMenu.CheckString.checkString("Room 1 [A-B]"));
        assertNull(DmsSettingMenu.CheckString.checkString(repeat("\u3042", 20)));
        assertNull(DmsSettingMenu.CheckString.checkString(repeat("\uff21", 19) + "a\u00a5"));
        assertEquals(repeat("\u30a2", 20), DmsSettingMenu.CheckString.checkString(repeat("\u30a2", 21)));
        assertEquals(repeat("a", 40), DmsSettingMenu.CheckString.checkString(repeat("a", 41)));
        assertEquals("ab", DmsSettingMenu.CheckString.checkString("ab\u4e00cd"));
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }
}
