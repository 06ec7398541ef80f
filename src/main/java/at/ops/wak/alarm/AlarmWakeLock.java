/*
 * Keeps at most one process-wide wake lock that turns the screen on when taken and keeps it on
 * briefly after release. Acquiring does nothing while a lock exists, and releasing clears it so
 * the next alarm creates a new one.
 */
package at.ops.wak.alarm;

import android.content.Context;
import android.os.PowerManager;

public class AlarmWakeLock {

	private static PowerManager.WakeLock wklAlarm;

	static void acquireWakeLock(Context anyComponent) {
		if(wklAlarm == null) {
			PowerManager pow = (PowerManager) anyComponent.getSystemService(Context.POWER_SERVICE);
			wklAlarm = pow.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "wakeup");
			wklAlarm.acquire();
		}
	}

	static void releaseWakeLock() {
		if(wklAlarm != null && wklAlarm.isHeld()) {
			wklAlarm.release();
			wklAlarm = null;
		}
	}
}
