/*
 * Loads the native library, adds two listeners to one Dms, then opens a server, adds and removes a
 * temporary top folder and runs checkCDS. Callbacks arrive on a receive thread, so results go into
 * a synchronized list. The test polls until all six are heard, then checks that each call reached
 * listener a before b, in call order.
 */
package jp.co.welrirel.android.dlna.dms.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Dms library: results reach each added listener through its receive thread. */
@RunWith(RobolectricTestRunner.class)
public class DmsTest {

    @Test
    public void listenersHearTheServerResults() throws Exception {
        System.loadLibrary("AndroidDMS_UI");
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        Dms dms = new Dms();
        for (final String who : new String[] {"a ", "b "}) {
            dms.addDmsListener(new DmsListener() {
                public void onCheckCDS(int erno) {
                    heard.add(who + "checkCDS " + erno);
                }

                public void onSetTopContainer(int erno) {
                    heard.add(who + "setTopContainer " + erno);
                }

                public void onRemoveTopContainer(int erno) {
                    heard.add(who + "removeTopContainer " + erno);
                }
            });
        }
        dms.kill();
        DmsInfo info = new DmsInfo();
        info.friendlyName = "Test Server";
        assertEquals(0, dms.open(info, false));
        // toRealPath resolves links in the temp path, so it can equal the path the library lists
        // back.
        String folder = Files.createTempDirectory("top").toRealPath().toString();
        // The path is passed with a trailing separator, yet the list below is expected to hold it
        // without one.
        assertEquals(0, dms.setTopContainer(folder + File.separator, "title", false));
        DmsContatinerList list = new DmsContatinerList();
        dms.getTopContainerList(list);
        assertArrayEquals(new String[] {folder}, list.path);
        assertEquals(0, dms.removeTopContainer(folder));
        dms.checkCDS(10, true);
        List<String> expected = Arrays.asList("a setTopContainer 0", "b setTopContainer 0",
                "a removeTopContainer 0", "b removeTopContainer 0", "a checkCDS 0", "b checkCDS 0");
        // Polls at most 100 times at 50 ms, about 5 seconds, and stops early once six entries are
        // heard; a shortfall then fails the comparison below.
        for (int i = 0; i < 100 && heard.size() < expected.size(); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, heard);
        dms.close();
    }
}
