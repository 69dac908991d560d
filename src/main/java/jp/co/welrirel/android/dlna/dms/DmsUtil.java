/*
 * Decides whether the app's screens run here: Build.MANUFACTURER must equal the constant exactly,
 * including case.
 */
package jp.co.welrirel.android.dlna.dms;

import android.os.Build;

/*----------
 *
 * DmsUtilクラス
 *
 */

final class DmsUtil {

	private static final String SHARP = "SHARP"; //$NON-NLS-1$

	private DmsUtil() {
		// do not instance
	}

	static boolean isSharp() {
		return Build.MANUFACTURER.equals(SHARP);
	}
	static boolean isBootableMachine() {
		return isSharp();
	}
}
