/*
 * Lets the user choose whether shared files come from phone storage or the external SD card, and
 * reports whether that choice differs from the stored "key_folder" preference. onCreate finishes
 * at once if DmsUtil.isBootableMachine() returns false. Otherwise it builds two radio buttons,
 * checks the one that matches the preference, and registers a receiver that enables the SD button
 * only while external storage is mounted. A click on either button compares its value with the
 * stored preference, passes the result to DmsSettingMenu.setChangeFolder, and finishes. The
 * activity never writes the preference itself. onDestroy unregisters the receiver only if one was
 * created.
 */
package jp.co.welrirel.android.dlna.dms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

public class SelectFolderActivity extends Activity {
    /**
     * Reassigned in the click handler just before it is read, so each click reads the preference
     * file as it is at that moment rather than as it was in onCreate.
     */
    private SharedPreferences sp;

    private RadioButton rdFolder;
    private RadioButton rdSd;
    /**
     * Stays null when onCreate finishes early, and onDestroy checks for that before it
     * unregisters.
     */
    private BroadcastReceiver sdReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //起動可能な機種でない場合、終了する
        if (!DmsUtil.isBootableMachine()) {
            // Returns without setting a layout, so the buttons and the receiver are never created
            // on this path.
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.select_folder);

            TextView title = (TextView) findViewById(R.id.title);
            title.setBackgroundColor(Color.DKGRAY);
            title.setGravity(Gravity.CENTER_VERTICAL);

            rdFolder = (RadioButton) findViewById(R.id.folder);
            rdSd = (RadioButton) findViewById(R.id.sd);
            rdFolder.setOnClickListener(new radioClickListener());
            rdSd.setOnClickListener(new radioClickListener());

            //外部SDカードがないとき、or 外部SDマウント状態が正常でないとき、外部SD選択可としない
            boolean exsitsSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // The SD button is greyed out and skipped by focus unless the state is exactly
            // MEDIA_MOUNTED, so a card that is mounted read-only also counts as unavailable.
            rdSd.setEnabled(exsitsSD);
            rdSd.setFocusable(exsitsSD);

            // Opens the file that the default preference manager uses (package name plus
            // "_preferences"). MODE_MULTI_PROCESS makes the read pick up writes made by another
            // process.
            sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Activity.MODE_MULTI_PROCESS);
            String selectFolder = sp.getString("key_folder", "folder_phone");
            Log.d("SelectFolderActivity", "selectfolder is : " + selectFolder);
            // A missing key defaults to "folder_phone". Any other stored value, not only
            // "folder_sd", checks the SD button.
            boolean check = selectFolder.equals("folder_phone");
            rdFolder.setChecked(check);
            rdSd.setChecked(!check);

            //外部SDカードのマウント状態を監視
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media mount broadcasts carry a file: URI, and a filter with no data scheme would not
            // match them, so the receiver would never fire.
            intentFilter.addDataScheme("file");
            sdReceive = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent){
                    // Reads the current storage state instead of looking at the action, so mount
                    // and unmount broadcasts both leave the button matching the real state.
                    boolean isSd = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    rdSd.setEnabled(isSd);
                    rdSd.setFocusable(isSd);
                }
            };

            registerReceiver(sdReceive, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdReceive != null) {
            unregisterReceiver(sdReceive);
        }
    }

    class radioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String idStr;
            // Any view other than the SD button, which here means the phone button, maps to
            // "folder_phone".
            if (v.getId() == R.id.sd) {
                idStr = "folder_sd";	//SD選択
            } else {
                idStr = "folder_phone"; //phone選択
            }

            //すでに選択されているものと異なっている場合、共有フォルダ選択変更済みとする
            sp = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Activity.MODE_MULTI_PROCESS);
            String selectFolder = sp.getString("key_folder", "folder_phone");
            // For example, with "folder_phone" stored, a tap on SD gives "folder_sd"; that
            // differs, so the flag is set to true. Tapping the choice that is already stored sets
            // it to false.
            if (idStr.equals(selectFolder)) {
                DmsSettingMenu.setChangeFolder(false);
            } else {
                DmsSettingMenu.setChangeFolder(true);
            }

            // Closes after any click, whether or not the choice changed.
            finish();
        }
    }
}
