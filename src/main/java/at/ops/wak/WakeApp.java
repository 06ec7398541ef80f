/*
 * Sets up app-wide state when the process starts: the shared date formatters, the player-status
 * observable that MainActivity observes, the in-memory configuration and the status-bar
 * notification. updateSystemSettings is also called from MainActivity.onResume, so the static
 * formatters follow locale and time-zone changes. Each pattern exists twice, once fixed to UTC and
 * once as a clone set to the device's default zone (the tmz fields).
 */
package at.ops.wak;

import android.app.Application;

import at.ops.wak.config.ConfigData;
import at.ops.wak.observer.ObservablePlayerStatus;
import at.ops.wak.utils.NotificationStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class WakeApp extends Application {

	public static TimeZone timeZone;
	public static SimpleDateFormat sdfDM;
	public static SimpleDateFormat sdfEdM;
	public static SimpleDateFormat sdfHM;
	public static SimpleDateFormat sdfEHM;
	public static SimpleDateFormat sdfyymddHM;

	public static SimpleDateFormat sdfDMtmz;
	public static SimpleDateFormat sdfEdMtmz;
	public static SimpleDateFormat sdfHMtmz;
	public static SimpleDateFormat sdfEHMtmz;
	public static SimpleDateFormat sdfyymddHMtmz;

	/**
	 * Checked by MainActivity.clkAddNewClock; while it equals "DEMO", only one clock can be
	 * created.
	 */
	public static String Version = "DEMO";

	public static ArrayList<Integer> arlActiveWakeIds = new ArrayList<Integer>();

	/**
	 * Created in onCreate and returned by getObservablePlayerStatus.
	 */
	ObservablePlayerStatus obsPlayerStatus;

	@Override
	public void onCreate() {
		super.onCreate();

		// The formatters are built first, before the configuration and notification are
		// initialised.
		updateSystemSettings();

		obsPlayerStatus = new ObservablePlayerStatus();

		// Config Daten in Memory laden, für ganze App
		ConfigData.init(this);

		// Notification Status Icon in Statusleiste initialisieren
		NotificationStatus.init(this);

	}

	/**
	 * Synchronize important system locale related settings.
	 */
	public static void updateSystemSettings() {
		// Trag dem Zeit Format Rechnung
		WakeApp.timeZone = TimeZone.getDefault();
		// Locales whose name starts with "en_", such as en_US, get 12-hour patterns; all others
		// use k, which counts hours 1 to 24.
		if (Locale.getDefault().toString().startsWith("en_")) {
			WakeApp.sdfDM = new SimpleDateFormat("d.M.", Locale.ENGLISH); // 2.5.
			WakeApp.sdfEdM = new SimpleDateFormat("E d.M.", Locale.ENGLISH); // Mon 2.5.
			WakeApp.sdfHM = new SimpleDateFormat("h:mm a", Locale.ENGLISH); // Uses 12 hour clock, 1:00 AM
			WakeApp.sdfEHM = new SimpleDateFormat("E h:mm a", Locale.ENGLISH); // Mon 7:00 AM
			WakeApp.sdfyymddHM = new SimpleDateFormat("yyyy-M-d h:mm a", Locale.ENGLISH); // 2015-6-17 5:00 AM
		} else {
			WakeApp.sdfDM = new SimpleDateFormat("d.M.", Locale.getDefault()); // 2.5.
			WakeApp.sdfEdM = new SimpleDateFormat("E d.M.", Locale.getDefault()); // Mon 2.5.
			WakeApp.sdfHM = new SimpleDateFormat("k:mm", Locale.getDefault());// 1:00 ...
			WakeApp.sdfEHM = new SimpleDateFormat("E H:mm", Locale.getDefault()); // Mon 7:00
			WakeApp.sdfyymddHM = new SimpleDateFormat("yy-M-d E k:mm", Locale.getDefault()); // 15-6-17 Mon 5:00
		}
		// Now get a default UTC timezone specific object for later conversion of timstamps.
		WakeApp.sdfDM.setTimeZone(TimeZone.getTimeZone("UTC"));
		WakeApp.sdfEdM.setTimeZone(TimeZone.getTimeZone("UTC"));
		WakeApp.sdfHM.setTimeZone(TimeZone.getTimeZone("UTC"));
		WakeApp.sdfEHM.setTimeZone(TimeZone.getTimeZone("UTC"));
		WakeApp.sdfyymddHM.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Also get a timezone object for converting timestamps WITH system timezone.
		WakeApp.sdfDMtmz = (SimpleDateFormat) WakeApp.sdfDM.clone();
		WakeApp.sdfDMtmz.setTimeZone(TimeZone.getDefault());
		WakeApp.sdfEdMtmz = (SimpleDateFormat) WakeApp.sdfEdM.clone();
		WakeApp.sdfEdMtmz.setTimeZone(TimeZone.getDefault());
		WakeApp.sdfHMtmz = (SimpleDateFormat) WakeApp.sdfHM.clone();
		WakeApp.sdfHMtmz.setTimeZone(TimeZone.getDefault());
		WakeApp.sdfEHMtmz = (SimpleDateFormat) WakeApp.sdfEHM.clone();
		WakeApp.sdfEHMtmz.setTimeZone(TimeZone.getDefault());
		WakeApp.sdfyymddHMtmz = (SimpleDateFormat) WakeApp.sdfyymddHM.clone();
		WakeApp.sdfyymddHMtmz.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * Returns null if called before onCreate has created the observable.
	 */
	public ObservablePlayerStatus getObservablePlayerStatus() {
		return obsPlayerStatus;

	}

}
