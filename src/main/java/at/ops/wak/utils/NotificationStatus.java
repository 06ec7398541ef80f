/*
 * Manages one ongoing status notification under a fixed id, using static state. init must run
 * first: it stores the context and builds the shared manager, builder and tap intent.
 * setNotifyToActive and setNotifyToInactive dereference those fields and throw if init has not
 * run.
 */
package at.ops.wak.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import at.ops.wak.MainActivity;
import at.ops.wakdemo.R;

public class NotificationStatus {
	private static final int NOTIFICATION_ID = 222;
	private static NotificationCompat.Builder nfcBuilder;
	private static NotificationManager nfm;
	private static Context ctx;
	private static PendingIntent pdi;
	
	public static void init(Context context) {
		ctx = context;
		Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nfm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nfcBuilder = new NotificationCompat.Builder(ctx);
		nfcBuilder.setContentText(ctx.getString(R.string.act_title_main));
		nfcBuilder.setContentTitle(ctx.getString(R.string.app_name));
		// With request code 0 and FLAG_UPDATE_CURRENT, a repeat init updates the existing pending
		// intent instead of adding a second one.
		pdi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		nfcBuilder.setContentIntent(pdi);
	}
	
	public static void setNotifyToInactive() {
		nfm.cancel(NOTIFICATION_ID);
	}

	public static void setNotifyToActive() {
		nfcBuilder.setSmallIcon(R.drawable.clock_notification);
		// An ongoing notification cannot be swiped away; reusing NOTIFICATION_ID replaces any
		// shown copy rather than stacking.
		nfcBuilder.setOngoing(true);
		nfm.notify(NOTIFICATION_ID, nfcBuilder.build());
	}
	
}
