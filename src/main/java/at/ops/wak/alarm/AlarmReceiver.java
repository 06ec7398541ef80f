/*
 * When a scheduled alarm broadcast arrives, keeps the device awake and opens AlarmActivity in a
 * new task, passing on the broadcast's clock id (0 if it has none).
 */
package at.ops.wak.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {		
        // The lock is taken before the activity starts, so the device cannot sleep in between.
        AlarmWakeLock.acquireWakeLock(context.getApplicationContext());
        Intent alarm = new Intent(context, AlarmActivity.class);
        alarm.putExtra("clockId", intent.getIntExtra("clockId", 0));
        // NEW_TASK is required because a receiver's context has no activity task to start into.
        alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarm);
	}
}
