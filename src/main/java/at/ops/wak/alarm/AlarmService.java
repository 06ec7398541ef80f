/*
 * Runs on a worker thread and schedules or cancels one wake-up alarm per clock id with the
 * AlarmManager. Intents whose action is neither CREATE nor CANCEL are dropped. The rest pass their
 * clock id and wall-clock alarm time in milliseconds to execute, which builds the broadcast to
 * AlarmReceiver.
 */
package at.ops.wak.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;

public class AlarmService extends IntentService {

	public static final String CREATE = "CREATE";

	public static final String CANCEL = "CANCEL";

	private IntentFilter fltAction = new IntentFilter();

	public AlarmService() {
		super("almService");
		fltAction.addAction(CREATE);
		fltAction.addAction(CANCEL);
	}

	@Override
	protected void onHandleIntent(Intent itn) {
		String action = itn.getAction();
		int id = itn.getIntExtra("clockId", 0);
		long alarm = itn.getLongExtra("alarmTime", 0L);
		if(fltAction.matchAction(action)) {
			this.execute(action, id, alarm);
		}
	}

	private void execute(String action, int id, long alarm) {
		AlarmManager arm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		Intent alarmKlingeln = new Intent(this, AlarmReceiver.class);
		alarmKlingeln.putExtra("clockId", id);
		// The clock id is the request code, so each clock has its own pending intent, and
		// FLAG_CANCEL_CURRENT replaces an older one with the same id.
		PendingIntent pdi = PendingIntent.getBroadcast(this.getApplicationContext(),
											  		   id,
											  		   alarmKlingeln,
											  		   PendingIntent.FLAG_CANCEL_CURRENT);
		// A CREATE with a missing or non-positive id or time cancels instead of scheduling; for
		// example, CREATE with no clockId extra cancels the intent for id 0.
		if(!CREATE.equals(action) || id <= 0 || alarm <= 0) {
			arm.cancel(pdi);
		}
		else {
			arm.set(AlarmManager.RTC_WAKEUP, alarm, pdi);
		}
	}
}
