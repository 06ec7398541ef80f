/*
 * Shows the list of alarm clocks, one inflated clockitem view per clock, with toggles that switch
 * a clock, its song and its wisdom on or off, and buttons that edit, delete or preview them. Clock
 * data is reloaded from DbClockSource in onStart and onResume and cached in arlClocks, and its
 * views are kept in spaClockViews keyed by clock id. Edits made here are written straight to the
 * database and rescheduled through DateTimeHelper.setAlarm. The clicked clock's id travels in each
 * view's tag and, for the edit, delete and selection screens, through the shared CurClock.intId. A
 * minute-tick receiver, active only between onResume and onPause, refreshes the remaining times,
 * and previews run either through AudioPlayer or, for spoken texts, through a TTS data check
 * followed by the WisdomSpeaker service.
 */
package at.ops.wak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import at.ops.wak.audio.AudioPlayer;
import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbConfigSource;
import at.ops.wak.data.DbSongSource;
import at.ops.wak.data.DbSpeechCollectionSource;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.data.DbWisdomSource;
import at.ops.wak.helper.ClockViewUpdate;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.helper.DialogDelete;
import at.ops.wak.instance.ClockInstance;
import at.ops.wak.instance.SongInstance;
import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wak.instance.WisdomInstance;
import at.ops.wak.object.ObjectAlarmClock;
import at.ops.wak.object.ObjectMusicSelect;
import at.ops.wak.object.ObjectWisdomSelect;
import at.ops.wak.utils.Utils;
import at.ops.wak.wisdom.WisdomSpeaker;
import at.ops.wakdemo.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

//Hauptactivity
//Anzeigen der Weckerrelevanten Daten, und Einstellungen für die einzelnen Wecker

//Aufbau Liste mit Weckerdaten, zum bearbeiten
public class MainActivity extends BaseActivity implements DialogDelete.ConfirmDeleteListener, Observer {

	// --------------------------------------------------
	// Variablen und Objekte für die Activity
	// --------------------------------------------------

	private TextView txvNextWakeInfo;
	/**
	 * Container for the clock views; updateClockList inserts each newly created view at position
	 * 0, so new clocks appear on top.
	 */
	private LinearLayout llaParent;
	private LayoutInflater inflater;
	/**
	 * Maps clock id to its inflated view; after updateClockList every clock in arlClocks has an
	 * entry, and onConfirmDeleteClicked clears it together with llaParent so the two never drift
	 * apart.
	 */
	private SparseArray<View> spaClockViews = new SparseArray<View>();

	/**
	 * Stays 0 until a song preview starts; onConfirmDeleteClicked compares it with the deleted
	 * clock's id so only that clock's own preview is stopped.
	 */
	private int intSongPlayOnClockId = 0; // Merker: Der Clock-Eintrag für den
											// der Ton abgespielt wird
	private ToggleButton tgbCurrentPlay = null; // Merker: aktueller abspielen
												// Button (um die Farbe
												// zurückzusetzen)

	private int intWisdomPlayOnClockId = 0; // Merker: Der Clock-Eintrag für den
											// die Weisheit abgespielt wird
	private ToggleButton tgbCurrentWisdom = null; // Merker: aktueller abspielen
													// Button (um die Farbe
													// zurückzusetzen)

	private ArrayList<ClockInstance> arlClocks = new ArrayList<ClockInstance>();

	/**
	 * Recreated in every onResume because onPause may stop and release it, so it is only usable
	 * between onResume and onPause.
	 */
	private AudioPlayer audioPlayer;

	/**
	 * All six sources are opened in onCreate and closed in onDestroy; dbClock must be open before
	 * onStart calls updateClockList.
	 */
	private DbConfigSource dbConfig;
	private DbClockSource dbClock;
	private DbSongSource dbSong;
	private DbWisdomSource dbWisdom;
	private DbSpeechCollectionSource dbSpeechCollection;
	private DbSpeechTextSource dbSpeechText;

	private String strCurrentSpeechText = ""; // Merker: aktueller Text der
												// grad dran ist
	private Intent wisdomSpeaker;
	/**
	 * Passed to startActivityForResult in clkPlayTheWisdom; onActivityResult reacts only when this
	 * code comes back.
	 */
	private int REQUEST_TTS_CHECK = 501;
	// --------------------------------------------------
	// Zusätliche Eventhandlers für diese Activitiy
	// --------------------------------------------------
	/**
	 * Broadcastreceiver für den Minutentakt von Android, aktualisiert die
	 * verbleibende Zeit bis zum Wecken.
	 * 
	 */
	private BroadcastReceiver tktReceiver = new BroadcastReceiver() {

		// compareTo returns 0 only when the broadcast action equals ACTION_TIME_TICK, so other
		// actions leave the display untouched.
		@Override
		public void onReceive(Context context, Intent intent) {

			// Alles was auf Timer Events reagiert, in try catch block
			// gekapselt
			int intType = intent.getAction().compareTo(Intent.ACTION_TIME_TICK);
			try {
				if (intType == 0) {
					long lngDiff = 0;

					for (ClockInstance clock : arlClocks) {

						// Remaining milliseconds until the clock's next ring, computed from its
						// hour, minute and active-days string.
						lngDiff = DateTimeHelper.getTimeDiff(clock.intHour, clock.intMinute, clock.strActiveDays);
						// spaClockViews.get returns null for a clock without a view; the resulting
						// exception ends this pass in the catch below, and the next minute tick
						// tries again.
						TextView txvAlarmTimeDiff = (TextView) spaClockViews.get(clock.intId).findViewById(
								R.id.txvAlarmTimeDiff);

						// A clock whose active-days string holds no '1' shows an empty remaining
						// time instead of a computed one.
						if (!clock.strActiveDays.contains("1")) {
							txvAlarmTimeDiff.setText("");
						} else {
							txvAlarmTimeDiff.setText(DateTimeHelper.getTimeDiffAsString(context, lngDiff));
						}
					}
				}
			} catch (Exception ex) {
				// Fehler werden ignoriert, beim nächsten Takt wird erneut
				// angezeigt
			}
		}
	};

	/**
	 * Created in the field initializer, so it is bound to the thread that builds the activity and
	 * its callback runs on the UI thread; update() feeds it one message per player-status
	 * notification.
	 */
	private final Handler hdlCallback = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Alles in try - catch gekapselt, wegen Handler der noch aufgerufen
			// wird, aber Teile schon entfernt wurden, wie z.B. die View
			try {

				// Status von Wisdom Button ändern , wenn fertig mit abspielen
				tgbCurrentWisdom.setChecked(false);

			} catch (Exception ex) {

			}

			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// here.
			return false;
		}
	});

	// --------------------------------------------------
	// Eventhandler laufen Zyklisch ab (Activity Lifecyle)
	// --------------------------------------------------

	/**
	 * Wird beim Bereitstellen der Activity ausgefuehrt (Normalerweise nur
	 * einmal!)
	 * 
	 * Initialisiserung die nur einmal ausgefuehrt werden muessen
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default Content Layout notwendig
		LinearLayout llaContent = (LinearLayout) getLayoutInflater().inflate(R.layout.main, null);
		// The main layout goes into the content container supplied by BaseActivity, below the
		// shared title bar.
		getContentLayout().addView(llaContent);

		// Activity Titel setzten in layout_activity_titlebar (ohne Zurück Button)
		TextView txvTitle = (TextView) findViewById(R.id.txv_acb_infotext);
		txvTitle.setText(getString(R.string.act_title_main));

		ImageView imvAddClock = (ImageView) findViewById(R.id.imv_acb_addClock);
		imvAddClock.setVisibility(View.VISIBLE);

		// Objekrefernzen, Unteerobjekte
		llaParent = (LinearLayout) findViewById(R.id.llaParent);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// App Variablen, um global Daten auszutauschen
		WakeApp app = (WakeApp) getApplication();
		// Until onDestroy every notification of the app-wide player-status observable reaches
		// update(), which unchecks the wisdom button.
		app.getObservablePlayerStatus().addObserver(this);

		// Klassenvariablen
		dbConfig = new DbConfigSource(this);
		dbConfig.open();

		dbClock = new DbClockSource(this);
		dbClock.open();

		dbSong = new DbSongSource(this);
		dbSong.open();

		dbWisdom = new DbWisdomSource(this);
		dbWisdom.open();

		dbSpeechCollection = new DbSpeechCollectionSource(this);
		dbSpeechCollection.open();

		dbSpeechText = new DbSpeechTextSource(this);
		dbSpeechText.open();

		// One intent is reused to start and stop WisdomSpeaker; putExtra in onActivityResult
		// overwrites the previous values under the same keys.
		wisdomSpeaker = new Intent(this, WisdomSpeaker.class);

		txvNextWakeInfo = (TextView) findViewById(R.id.txvNextWakeTime);
	}

	/**
	 * Wird beim Starten der Activity ausgefuehrt, bevor sie angezeigt wird
	 * 
	 * Weckerliste aufbauen
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Runs again each time the activity returns from an edit, selection or new-clock screen,
		// so views for new or changed clocks are built here.
		updateClockList();
	}

	/**
	 * Wird ausgefuehrt, wenn die Activity in den Vordergrund kommt
	 * 
	 * Wecker neu setzen, Player und Receiver initialisieren
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the static formatters so a locale or time-zone change made while away shows up
		// in the displayed times.
		WakeApp.updateSystemSettings();

		// Wecker aus der Datenbank laden und aktive Wecker neu setzen
		arlClocks = dbClock.getClockList();

		// Only active clocks get a fresh lngAlarmTime and a scheduled alarm; inactive ones keep
		// the value loaded from the database.
		for (ClockInstance coi : arlClocks) {
			if (coi.blnActive) {
				coi.lngAlarmTime = DateTimeHelper.getNextAlarmTime(coi);
				DateTimeHelper.setAlarm(this, coi);
			}
		}

		// activeAlarmIDs zurücksetzen
		dbConfig.save("activeAlarmIDs", "");

		// Hier wird der Player neu initialisiert
		audioPlayer = new AudioPlayer(this);
		// One player serves both songs and recorded wisdoms, so when playback ends both remembered
		// preview toggles are unchecked.
		audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Status von Buttons zurücksetzten
				if (tgbCurrentPlay != null) {
					tgbCurrentPlay.setChecked(false);
				}
				if (tgbCurrentWisdom != null) {
					tgbCurrentWisdom.setChecked(false);
				}
			}
		});

		// Receiver auf Broadcast nachrichten, wird für Timer Events von Android
		// benötigt
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		// Must stay paired with unregisterReceiver in onPause; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(tktReceiver, filter);

	}

	/**
	 * Wird aufgerufen wenn die Activity nicht mehr im Vordergrund ist.
	 * Receiver abmelden und Wiedergabe beenden.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(tktReceiver);

		// Zuerst speichern, dann den Status zurücksetzten
		dbClock.setToCurrentClock(CurClock.intId);

		// The player is released only if it was still playing, while resetSystem always runs to
		// restore the audio settings.
		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
			audioPlayer.release();
		}
		// AudioManager auf Standard Werte setzen
		audioPlayer.resetSystem();
	}

	/**
	 * Wird aufgerufen wenn die Activity nicht mehr vorhanden ist, entsorgt wird
	 * sie erst unmittelbar danach
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Update preferences...
		Utils.setPrefs(getApplicationContext());
		((WakeApp) getApplication()).getObservablePlayerStatus().deleteObserver(this);

		// Flush/close all database stuff...
		dbConfig.close();
		dbClock.close();
		dbSong.close();
		dbWisdom.close();
		dbSpeechCollection.close();
		dbSpeechText.close();
	}

	// --------------------------------------------------
	// Hilfsmethoden diese Activity
	// --------------------------------------------------

	/**
	 * Anzeigen des OptionsMenüs, führt nur die Super Klasse aus
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Reagieren auf Menuauswahl, führt nur die Super Klasse aus
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	// --------------------------------------------------
	// Eventhandler / Menu / Widgets, die mit dieser
	// Activity laufen
	// --------------------------------------------------

	/**
	 * Update Wakeup Info Text
	 * See ClockViewUpdate for ListItem
	 */
	private void updateTxvNextWakeInfo() {

		// Alle Wecker durchgehen, wann als nächstes ein Wecker läuft
		long lngNextWake = Long.MAX_VALUE;
		// Finds the earliest alarm time; for example, with times 0, 1000 and 500 the 0 is skipped
		// and 500 wins, while Long.MAX_VALUE stays only if no clock has a time.
		for (ClockInstance curClock : arlClocks) {

			// A time of 0 means no alarm time is set, and it must not win the minimum.
			if (curClock.lngAlarmTime == 0) {
				continue;
			}

			if (curClock.lngAlarmTime < lngNextWake) {
				lngNextWake = curClock.lngAlarmTime;
			}
		}

		// Anzeigen, wann Wecker als nächstes läuft
		if (lngNextWake == Long.MAX_VALUE) {
			// Kein Wecker aktiv
			txvNextWakeInfo.setText(R.string.txv_nextwaketime_no);
		} else {
			// Text für Anzeige aufbereiten
			String strWakeTime = String.format(getString(R.string.txv_nextwaketime),
					WakeApp.sdfEdMtmz.format(lngNextWake), // 7.6.
					WakeApp.sdfHMtmz.format(lngNextWake));
			// The non-English hour pattern k counts 1 to 24, so a wake time of 00:15 prints as
			// "24:15" and is shown as "0:15".
			strWakeTime = strWakeTime.replace("24:", "0:");

			txvNextWakeInfo.setText(strWakeTime);
		}

	}

	/**
	 *  Wenn der Speicher knapp wird, Hinweis dass der Wecker evtl. nicht starten kann
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Toast.makeText(this, "Der Ladestand des Akku ist gering, es kann nicht garantiert werden, dass der Wecker starten kann!",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Anlegen eines neuen Weckers
	 * 
	 * @param v
	 *            not used
	 */
	public void clkAddNewClock(View v) {

		// Nur einen Wecker in der Demo Version
		if (WakeApp.Version.equals("DEMO")) {
			// With Version "DEMO", only the first clock may be created; any further attempt shows
			// a toast and returns.
			if (arlClocks.size() > 0) {
				Toast.makeText(this, getString(R.string.txt_demo), Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Activity starten und editieren, dann in OnResume wieder anzeigen
		Intent newClock = new Intent(this, ObjectAlarmClock.class);
		newClock.putExtra("CLOCKID", 0); // 0 wegen New Mode
		// The new clock appears when this activity comes back and onStart rebuilds the list from
		// the database.
		startActivity(newClock);
	}

	/**
	 * Löschen eines Weckers
	 * 
	 * @param v
	 *            int ID in Tag
	 */
	public void clkDelete(View v) {
		// Fragen, ob Löschen wirklich ok ist
		// Daten brauchen wir dann
		CurClock.intId = Integer.parseInt(v.getTag().toString());
		// The dialog carries no data, so the id is stored in CurClock.intId for
		// onConfirmDeleteClicked, which the dialog reaches through ConfirmDeleteListener.
		DialogDelete dlgDeleteDialog = new DialogDelete();
		dlgDeleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
	}

	/**
	 * Stops only previews that belong to the clock being deleted, cancels its alarm, then deletes it
	 * and rebuilds the whole list.
	 */
	@Override
	public void onConfirmDeleteClicked(DialogFragment dialog) {
		// Musik gerade am spielen?
		// Und diese für den gelöschen Eintrag?
		if (audioPlayer.isPlaying()) {
			if (intSongPlayOnClockId == CurClock.intId) {
				audioPlayer.stop();
			}
		}

		// Text2Speech am spielen?
		// Und diese für den gelöschen Eintrag?
		if (intWisdomPlayOnClockId == CurClock.intId) {
			try {
				// stopService may run when the speaker is no longer active; any exception is
				// swallowed.
				stopService(wisdomSpeaker);
			} catch (Exception e) {
				// Nichts tun, wenn schon reset ist
			}
		}

		// A clock with no next time cancels its alarm and updates the notification.
		ClockInstance ci = getClockInstanceFromList(CurClock.intId);
		ci.lngAlarmTime = 0;
		DateTimeHelper.setAlarm(this, ci);
		dbClock.delete(CurClock.intId);

		// Liste und Views neu aufbauen
		arlClocks = dbClock.getClockList();
		// Both the views and the id map must be cleared, otherwise updateClockList would find the
		// ids still mapped and create no views.
		llaParent.removeAllViews();
		spaClockViews.clear();
		updateClockList();
	}

	/**
	 * Schließten der Activity
	 * 
	 * @param v
	 *            not used
	 */
	public void clkClose(View v) {
		// Reagieren auf Klick auf X bzw. Home Symbol
		finish();
	}

	/**
	 * Editieren eines bestehenden Weckers
	 * 
	 * @param v
	 *            int ID in Tag
	 */
	public void clkAlarmClock(View v) {

		// Daten für aktuelle Clock setzten
		CurClock.intId = Integer.parseInt(v.getTag().toString());

		// Ausgewählten Eintrag editieren
		// Activity starten und editieren, danach onResume gestartet
		Intent alarmClock = new Intent(this, ObjectAlarmClock.class);
		alarmClock.putExtra("CLOCKID", CurClock.intId);
		startActivity(alarmClock);
	}

	/**
	 * Wecker aktivieren bzw. deaktivieren
	 * 
	 * @param v
	 *            ToggleButton, int ID in Tag
	 */
	public void clkActiveInactive(View v) {

		try {
			// The toggle's tag holds the clock id as text.
			int intClockId = Integer.parseInt(v.getTag().toString());
			// Returns null for an id missing from arlClocks; the next line then throws, the catch
			// prints it, and the database stays unchanged.
			ClockInstance ci = this.getClockInstanceFromList(intClockId);

			ci.blnActive = ((ToggleButton) v).isChecked();

			// The flag is saved first, then the clock's view and the next-wake text are refreshed
			// and the alarm is handed to setAlarm with the new state.
			dbClock.updateClockActive(intClockId, ci.blnActive);

			// Colors changen, ohne wieder alles Plan zu updaten
			ClockViewUpdate.update(this, ci, spaClockViews.get(ci.intId));
			this.updateTxvNextWakeInfo();

			// Wecker setzten, egal ob aktiviert oder deaktiviert
			DateTimeHelper.setAlarm(this, ci);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Musik des Weckers aktivieren bzw. deaktivieren
	 * 
	 * @param v
	 *            ToggleButton, int ID in Tag
	 */
	public void clkMusicActiveInactive(View v) {
		try {
			int intClockId = Integer.parseInt(v.getTag().toString());
			ClockInstance ci = this.getClockInstanceFromList(intClockId);

			ci.blnActiveSong = ((ToggleButton) v).isChecked();

			// Same order as clkActiveInactive, but for the song flag, which ClockViewUpdate and
			// setAlarm read from the updated instance.
			dbClock.updateSongActive(intClockId, ((ToggleButton) v).isChecked());

			// Colors changen, ohne wieder alles Plan zu updaten
			ClockViewUpdate.update(this, ci, spaClockViews.get(intClockId));
			this.updateTxvNextWakeInfo();

			// Wecker setzten, egal ob aktiviert oder deaktiviert
			DateTimeHelper.setAlarm(this, ci);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Weisheit des Weckers aktivieren bzw. deaktivieren
	 * 
	 * @param v
	 *            ToggleButton, int ID in Tag
	 */
	public void clkWisdomActiveInactive(View v) {
		try {
			int intClockId = Integer.parseInt(v.getTag().toString());
			ClockInstance ci = this.getClockInstanceFromList(intClockId);

			ci.blnActiveWisdom = ((ToggleButton) v).isChecked();

			// Same order again, for the wisdom flag.
			dbClock.updateWisdomActive(intClockId, ((ToggleButton) v).isChecked());

			// Colors changen, ohne wieder alles Plan zu updaten
			ClockViewUpdate.update(this, ci, spaClockViews.get(intClockId));
			this.updateTxvNextWakeInfo();

			// Wecker setzten, egal ob aktiviert oder deaktiviert
			DateTimeHelper.setAlarm(this, ci);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starten der Liste um Lieder auszuwählen
	 * 
	 * @param v
	 *            int ID in Tag
	 */
	public void clkMusicSelect(View v) {
		// Daten für aktuelle Clock setzten
		CurClock.intId = Integer.parseInt(v.getTag().toString());

		// Activity starten
		Intent ms = new Intent(this, ObjectMusicSelect.class);
		ms.putExtra("CLOCKID", CurClock.intId);
		startActivity(ms);
	}

	/**
	 * Works like clkMusicSelect but opens the wisdom selection screen for the clicked clock.
	 */
	public void clkWisdomSelect(View v) {
		// Daten für aktuelle Clock setzten
		CurClock.intId = Integer.parseInt(v.getTag().toString());

		// Activity starten
		Intent mw = new Intent(this, ObjectWisdomSelect.class);
		mw.putExtra("CLOCKID", CurClock.intId);
		startActivity(mw);
	}

	/**
	 * Abspielen von angewählten Lied
	 * 
	 * @param v
	 */
	public void clkPlayTheSong(View v) {

		// Any current playback, song or recorded wisdom, is stopped before a new song preview
		// starts.
		if (audioPlayer.isPlaying()) {
			if (tgbCurrentWisdom != null) {
				tgbCurrentWisdom.setChecked(false);
			}
			audioPlayer.stop();
		}

		// Text2Speech stoppen
		try {
			// Speech is stopped too, so only one preview sounds at a time; exceptions here are
			// ignored.
			stopService(wisdomSpeaker);
			tgbCurrentWisdom.setChecked(false);
		} catch (Exception e) {
			// Nichts tun, wenn schon reset ist
		}

		// Daten für aktuelle Clock anhand der gklickten View ermittlen
		int id = Integer.parseInt(v.getTag().toString());
		ClockInstance curClock = this.getClockInstanceFromList(id);

		// A song id of 1 or more means a song is assigned; otherwise the click only stops what was
		// playing.
		if (curClock.intIdSong >= 1) {

			// ClockID merken, für den gerade das Lied abgespielt wird
			intSongPlayOnClockId = id;

			// Daten des Liedes abfragen
			SongInstance soi = dbSong.getSongInstance(curClock.intIdSong);

			// Abspielen oder Stopen, Je nach Status von Button
			if (((ToggleButton) v).isChecked()) {

				// Wird ein weiterer Button bereits abgespielt, dann wird der
				// Status auf false gesetzt
				// Oder sonst nichts tun wenn der selbe button gedrückt wurde
				// (sprich der Status zweimal auf checked gesetzt wird)
				if (tgbCurrentPlay != null && tgbCurrentPlay != v) {
					// Pressing a different song button unchecks the previous one; pressing the
					// same one again keeps it as the current button.
					tgbCurrentPlay.setChecked(false);
				}
				tgbCurrentPlay = ((ToggleButton) v);

				// Plays the song from the start, ramping from the start volume to the end volume
				// over the clock's increase time.
				audioPlayer.restartFaded(soi.file, curClock.intVolumeStart, curClock.intVolumeEnd, curClock.intIncreaseTime);
			} else {

				audioPlayer.stop();
			}
		}
	}

	/**
	 * Abspielen der angewählten oder zufälligen Weisheit
	 * 
	 * @param v
	 *            tag contains id of clock item
	 */
	public void clkPlayTheWisdom(View v) {
		// A running song is stopped first and its button unchecked; the exception from a null
		// button is ignored.
		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
			try {
				tgbCurrentPlay.setChecked(false);
			} catch (Exception e) {

			}
		}

		// Daten für aktuelle Clock anhand der gklickten View ermittlen
		int id = Integer.parseInt(v.getTag().toString());
		ClockInstance curClock = this.getClockInstanceFromList(id);

		// A preview is possible when a recorded wisdom is assigned or the clock's speech
		// collection holds at least one text.
		if (curClock.intIdWisdom >= 1 || dbSpeechText.getTextlist(curClock.intIdSpeechCollection).size() >= 1) {

			// ClockID merken, für den gerade die Weisheit abgespielt wird
			intWisdomPlayOnClockId = id;

			// Without speech the recorded wisdom file is played through AudioPlayer; with speech
			// the text is spoken by WisdomSpeaker.
			if (!curClock.blnUseSpeech) {
				// WisdomSpeaker stoppen
				try {
					stopService(wisdomSpeaker);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Daten der Weisheit holen
				WisdomInstance wii = dbWisdom.getWisdomInstance(curClock.intIdWisdom);

				// Abspielen oder Stopen, Je nach Status von Button
				if (((ToggleButton) v).isChecked()) {

					audioPlayer.restartNotFaded(wii.file, curClock.intVolumeWisdom);

				} else {
					audioPlayer.stop();
				}
			} else {
				// Text über Text2Speech ansagen

				// Kann nicht gleichzeitig ein anderer Ton abspielen
				if (audioPlayer.isPlaying()) {
					audioPlayer.stop();
				}

				// Text für Ansage holen, wenn leer, dann zufälliger aus aktueller Sammlung
				SpeechTextInstance spi = dbSpeechText.getSpeechTextInstance(curClock.intIdSpeechText);

				// Hole text
				if (spi.text.equals("")) {
					SparseArray<SpeechTextInstance> arlTexte = dbSpeechText.getTextlist(curClock.intIdSpeechCollection);
					Random rdm = new Random();
					// nextInt(n) gives 0 to n-1 and valueAt picks by position, not by key; with
					// three texts the index is 0, 1 or 2. An empty collection leaves nothing to speak.
					strCurrentSpeechText = "";
					if (arlTexte.size() > 0) {
						int intIndex = rdm.nextInt(arlTexte.size());
						strCurrentSpeechText = arlTexte.valueAt(intIndex).text;
					}

				} else {
					strCurrentSpeechText = spi.text;
				}

				if (((ToggleButton) v).isChecked()) {
					// Text2Speech Daten prüfen, Start in onActivityResult

					Intent ttsCheckIntent = new Intent();
					ttsCheckIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					// The check runs asynchronously, so speaking starts only in onActivityResult,
					// which is why the chosen text is kept in strCurrentSpeechText.
					startActivityForResult(ttsCheckIntent, REQUEST_TTS_CHECK);

				} else {
					// WisdomSpeeker stoppen
					try {
						stopService(wisdomSpeaker);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Wenn vorher was abgespielt wurde, dann Button auf Off setzten
			if (tgbCurrentWisdom != null) {
				if (tgbCurrentWisdom != v) {
					tgbCurrentWisdom.setChecked(false);
				}
			}

			// Remembered so the completion listener, the handler and onActivityResult can uncheck
			// this button later.
			tgbCurrentWisdom = ((ToggleButton) v);
		}
	}

	/**
	 * Holt anhand einer Clock ID, dass entsprechende Clock Interface Object
	 * 
	 * @param intClockId
	 *            - Clock ID Gesucht
	 * @return ClockInstance - Gefunden, bzw. null wenn nicht gefunden
	 */
	private ClockInstance getClockInstanceFromList(int intClockId) {

		// Linear search over arlClocks, returning the first clock with the given id.
		for (ClockInstance aktClockInstance : arlClocks) {

			if (aktClockInstance.intId == intClockId) {

				return aktClockInstance;
			}
		}
		return null;
	}

	/**
	 * Wird von einem Intent gestartet, durch startActivityForResult()
	 * 
	 * @param requestCode
	 *            Unterscheidung, welcher Intent
	 * @param resultCode
	 *            Antwort die erhalten wurde
	 * @param data
	 *            From the callee Bundle
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On a passing check, WisdomSpeaker gets the text, a language and a volume; on any other
		// result the user is sent to install TTS data.
		if (requestCode == REQUEST_TTS_CHECK) {
			// Text2Speech Daten vorhanden?
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (!strCurrentSpeechText.equals("")) {
					// Intent mit Daten
					wisdomSpeaker.putExtra("speak", strCurrentSpeechText);
					wisdomSpeaker.putExtra("language", dbSpeechCollection.getLanguage(getClockInstanceFromList(intWisdomPlayOnClockId).intIdSpeechCollection));
					wisdomSpeaker.putExtra("volume", getClockInstanceFromList(intWisdomPlayOnClockId).intVolumeWisdom);

					// Speeker starten

					startService(wisdomSpeaker);
				} else {
					// Nothing to speak, so the pressed wisdom button is reset.
					tgbCurrentWisdom.setChecked(false);
				}

			} else {
				// missing data, install it
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}

	}

	/**
	 * Alarmliste aktualisieren
	 * 
	 */
	private void updateClockList() {

		arlClocks = dbClock.getClockList();

		// Fehlende Views anlegen, neue werden immer oben eingereiht
		for (ClockInstance clock : arlClocks) {

			// Only ids without a view are inflated; existing views are reused. Since each is
			// inserted at index 0, new clocks A, B, C are shown as C, B, A.
			if (spaClockViews.indexOfKey(clock.intId) < 0) {
				View viwClock = inflater.inflate(R.layout.clockitem, null);
				// The view id equals the clock id, matching the key in spaClockViews.
				viwClock.setId(clock.intId);

				spaClockViews.append(clock.intId, viwClock);
				llaParent.addView(viwClock, 0);
			}
		}

		// Inhalte aller Views aktualisieren
		for (ClockInstance clock : arlClocks) {

			// Every view is refreshed, not only new ones, so changes made on other screens are
			// shown.
			ClockViewUpdate.update(this, clock, spaClockViews.get(clock.intId));
		}
		
		this.updateTxvNextWakeInfo();		
	}

	/**
	 * Informationen von anderen Klassen
	 * 
	 * @param observable
	 *            class that will inform me update() method
	 * @param data
	 *            any kind of data that is passed to the main activity
	 */
	@Override
	public void update(Observable observable, Object data) {
		// UI Änderung über den Handler, da update() nicht unbedingt im UI
		// Thread aufgerufen wird

		// update() may be called off the UI thread, so an empty message is posted to hdlCallback,
		// which changes the button on the UI thread.
		hdlCallback.sendMessage(hdlCallback.obtainMessage());

	}

}
