/*
 * Drives the settings screen under Robolectric as a walkthrough that prints instead of asserting.
 * It builds the menu, opens the access-point screen from the intent the menu started, picks
 * Host.AP, then returns to the menu and taps enable. The receiver, the wait and the notification
 * lookup all read state that this one tap sets off, so the receiver is registered before the tap.
 */
package jp.co.welrirel.android.dlna.dms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app on the SHARP device and prints what its settings screen shows; then chooses the
 * access point, taps "enable" and prints the status it reaches and the notification.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.device();
        // Order is kept here: the service exists before the menu is set up, and queued starts are
        // delivered only after setup.
        Host.createService();
        final ActivityController<DmsSettingMenu> menu = Robolectric.buildActivity(DmsSettingMenu.class).setup();
        Host.deliverStarts();
        print("Settings screen", menu.get());

        Host.tap(menu.get(), menu.get().p_ap_setting);
        // The menu is paused and stopped as if the access-point screen covered it, then brought
        // back to the front before it is printed again.
        menu.pause().stop();
        // The access-point screen is built from the intent the menu actually started, so it gets
        // whatever that intent carries.
        ActivityController<APSettingActivity> ap = Robolectric.buildActivity(APSettingActivity.class,
                shadowOf(menu.get()).getNextStartedActivity()).setup();
        Host.tap(ap.get(), ap.get().getPreferenceScreen().findPreference(Host.AP));
        menu.restart().start().resume();
        print("Access point " + Host.AP + " chosen", menu.get());

        // Registered before the tap so that no status change sent while enabling is missed; -1 is
        // printed when the extra is absent.
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("  status " + intent.getIntExtra(DmsService.KEY_NOTIFICATION_STATUS, -1));
            }
        }, new IntentFilter("jp.co.welrirel.android.dlna.dms.intent.action.DMS_STATUS_CHANGE"));
        System.out.println("Tapping \"" + menu.get().p_dms_enable.getTitle() + "\"");
        Host.tap(menu.get(), menu.get().p_dms_enable);
        // Waits until the shared static status reads running and the name entry is disabled, so
        // the printout shows the settled screen.
        Host.await(() -> DmsService.dmsStatus == DmsService.DMS_STATUS_RUN && !menu.get().p_name_setting.isEnabled());
        print("Server status " + menu.get().getDmsService().getstatus(), menu.get());
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.string.app_name; a null result prints none.
        Notification n = shadowOf(nm).getNotification(R.string.app_name);
        System.out.println("Notification: " + (n == null ? "none" : n.tickerText));
    }

    /** Each entry as its row on the screen shows it: title, summary, enabled and checked. */
    private static void print(String heading, DmsSettingMenu activity) {
        System.out.println(heading + ":");
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            // A fresh row view is built for each position, so title and summary are read as the
            // bound text the screen would show.
            View row = list.getAdapter().getView(i, null, list);
            String state = p.isEnabled() ? "enabled" : "disabled";
            if (p instanceof CheckBoxPreference) {
                state += ((CheckBoxPreference) p).isChecked() ? ", checked" : ", unchecked";
            }
            System.out.println("  " + ((TextView) row.findViewById(android.R.id.title)).getText() + " | "
                    + ((TextView) row.findViewById(android.R.id.summary)).getText() + " | " + state);
        }
    }
}
