/*
 * Drives the wisdom part of an alarm through Robolectric. It covers the wisdom screen's switch
 * between an audio file and spoken text, the audio-file library, the editors for speech
 * collections and their texts, and the import of text files as collections. It also covers the
 * WisdomSpeaker service, which speaks through TextToSpeech. Every test starts from one stored
 * clock, opens screens by clicking, hands results back by hand through the activity shadows, and
 * checks what the clock and the speech tables hold afterwards. The speaker tests fire the
 * TextToSpeech init and done callbacks themselves through its shadow.
 */
package at.ops.wak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbSpeechCollectionSource;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.instance.ClockInstance;
import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wak.object.ObjectWisdomSelect;
import at.ops.wak.wisdom.CountrySelectActivity;
import at.ops.wak.wisdom.FileWisdomChooser;
import at.ops.wak.wisdom.ImportWisdomsFile;
import at.ops.wak.wisdom.SpeechCollectionCreator;
import at.ops.wak.wisdom.SpeechTextCreator;
import at.ops.wak.wisdom.WisdomChooserActivity;
import at.ops.wak.wisdom.WisdomSpeaker;
import at.ops.wakdemo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WisdomTest {

	/**
	 * Media players seen in the current test. The last one is the player of the screen just
	 * opened.
	 */
	private List<MediaPlayer> players;
	/**
	 * Id of the clock made before each test. It also serves as the view id of that clock's row on
	 * the main screen.
	 */
	private int clockId;

	@Before
	public void clockAndPlayers() {
		players = Device.players();
		clockId = Device.clock(6, 30, "0010000");
	}

	/** Closes a screen opened for a result with its back button and hands the result to the caller. */
	private static void back(ActivityController<? extends BaseActivity> ctl, Activity caller) {
		// finishExtra(null) sets the screen's result. The result is then handed to the caller
		// through receiveResult, together with the intent that started the screen. Idling
		// afterwards lets the caller's posted updates run before the test reads them.
		ctl.get().finishExtra(null);
		shadowOf(caller).receiveResult(ctl.getIntent(), shadowOf(ctl.get()).getResultCode(), shadowOf(ctl.get()).getResultIntent());
		ctl.pause().stop().destroy();
		Device.idle();
	}

	/**
	 * Saves a collection, finds its id again by name, then stores each text under it. getNextId is
	 * asked again after each save, for the next text. With no texts the collection stays empty.
	 * Returns the collection's id.
	 */
	private static int collection(String name, String language, String... texts) {
		DbSpeechCollectionSource collections = new DbSpeechCollectionSource(Device.app());
		collections.open();
		collections.save(0, name, language);
		int id = collections.getId(name);
		collections.close();
		DbSpeechTextSource db = new DbSpeechTextSource(Device.app());
		db.open();
		for (String text : texts) {
			SpeechTextInstance spi = new SpeechTextInstance();
			spi.id = db.getNextId();
			spi.collectionId = id;
			spi.text = text;
			db.save(spi);
		}
		db.close();
		return id;
	}

	/**
	 * Builds a fresh main screen and clicks the wisdom view in the clock's row. Returns the
	 * controller of the wisdom screen that the click started.
	 */
	private ActivityController<ObjectWisdomSelect> wisdomScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(clockId).findViewById(R.id.viwWisdom).performClick();
		return Device.open(main, ObjectWisdomSelect.class);
	}

	/** Clicks the view that shows the given string, as a user taps a button by its word. */
	private static void tap(Activity screen, int word) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches the string as a substring, ignoring case. The first view found
		// in the tree is clicked; with no match, get(0) throws IndexOutOfBoundsException.
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(word), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void wisdomScreenSwitchesModePicksFileCollectionAndTextAndPlaysOrSpeaks() throws Exception {
		// One stored wisdom file and an English collection of two texts.
		int file = Device.wisdom("truth.mp3");
		int english = collection("English", "en_US", "Good morning", "Rise and shine");
		ActivityController<ObjectWisdomSelect> ctl = wisdomScreen();
		ObjectWisdomSelect screen = ctl.get();
		MediaPlayer player = players.get(players.size() - 1);
		// The screen opens in text mode, with the file spinner off and a pause of 25 seconds.
		assertTrue(((ToggleButton) screen.findViewById(R.id.tgbUseText)).isChecked());
		assertFalse(screen.findViewById(R.id.spnWisdomSelect).isEnabled());
		assertEquals(25, ((SeekBar) screen.findViewById(R.id.skbPauseSec)).getProgress());

		// Switching to file mode is saved at once. It enables the file spinner and locks the
		// collection spinner, and once the looper runs, the only file becomes the clock's wisdom.
		screen.findViewById(R.id.tgbUseFile).performClick();
		assertFalse(Device.stored(clockId).blnUseSpeech);
		assertTrue(screen.findViewById(R.id.spnWisdomSelect).isEnabled());
		assertFalse(screen.findViewById(R.id.spnWisdomCollection).isEnabled());
		Device.idle();
		assertEquals(file, Device.stored(clockId).intIdWisdom);
		screen.findViewById(R.id.tgbTogglePlay).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		screen.findViewById(R.id.tgbUseText).performClick();
		assertTrue(Device.stored(clockId).blnUseSpeech);
		Spinner collections = (Spinner) screen.findViewById(R.id.spnWisdomCollection);
		// Position 2 of the collection spinner holds English, and its en_US language shows the US
		// flag.
		collections.setSelection(2);
		Device.idle();
		assertEquals(english, Device.stored(clockId).intIdSpeechCollection);
		assertEquals(R.drawable.flag_us, shadowOf(screen.findViewById(R.id.imvCountrySelect).getBackground()).getCreatedFromResId());
		Spinner texts = (Spinner) screen.findViewById(R.id.spnWisdomSelection);
		// Three entries: "Zufall" comes first, ahead of the two texts. Position 2 is therefore
		// "Rise and shine", the text spoken later.
		assertEquals(3, texts.getCount());
		assertEquals("Zufall", ((SpeechTextInstance) texts.getItemAtPosition(0)).text);
		texts.setSelection(2);
		Device.idle();
		assertEquals((int) texts.getItemIdAtPosition(2), Device.stored(clockId).intIdSpeechText);
		// a row drawn again keeps its position
		assertEquals(1, texts.getAdapter().getView(1, null, texts).getTag(R.id.ITEM_POSITION));
		assertEquals(1, texts.getAdapter().getView(1, null, texts).getTag(R.id.ITEM_POSITION));

		((SeekBar) screen.findViewById(R.id.skbVolume)).setProgress(60);
		// Minutes and seconds add up. One minute plus the 25 seconds left from before shows as
		// "Pause: 1 Min. 25 Sek." and is stored as 60 + 25 = 85.
		Device.drag((SeekBar) screen.findViewById(R.id.skbPauseMin), 1);
		assertEquals("Pause: 1 Min. 25 Sek.", text(screen.findViewById(R.id.txvPause)));

		// Speaking first asks for a TextToSpeech data check and waits for its result. A passing
		// answer starts WisdomSpeaker with the picked text, the collection's language and the
		// volume of 60.
		screen.findViewById(R.id.tgbToggleSpeak).performClick();
		ShadowActivity.IntentForResult check = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		Intent speak = shadowOf(Device.app()).getNextStartedService();
		assertEquals(WisdomSpeaker.class.getName(), speak.getComponent().getClassName());
		assertEquals("Rise and shine", speak.getStringExtra("speak"));
		assertEquals("en_US", speak.getStringExtra("language"));
		assertEquals(60, speak.getIntExtra("volume", 0));

		screen.finishExtra(null);
		// Destroying the screen must remove exactly one observer from the app's player status.
		int observers = ((WakeApp) Device.app()).getObservablePlayerStatus().countObservers();
		ctl.pause().stop().destroy();
		assertEquals(observers - 1, ((WakeApp) Device.app()).getObservablePlayerStatus().countObservers());
		ClockInstance clock = Device.stored(clockId);
		assertTrue(clock.blnActiveWisdom);
		assertEquals(60, clock.intVolumeWisdom);
		assertEquals(85, clock.intPauseWisdom);
	}

	@Test
	public void wisdomAudioLibraryActivatesPreviewsDeletesAndAddsFiles() throws Exception {
		// One stored wisdom file, and way.mp3 on storage only, to be added through the file
		// chooser.
		Device.wisdom("truth.mp3");
		Device.file("way.mp3", "audio");
		ObjectWisdomSelect screen = wisdomScreen().get();
		screen.findViewById(R.id.tgbUseFile).performClick();
		screen.findViewById(R.id.btnAddAudioFile).performClick();
		ActivityController<WisdomChooserActivity> ctl = Device.open(screen, WisdomChooserActivity.class);
		WisdomChooserActivity library = ctl.get();
		MediaPlayer player = players.get(players.size() - 1);
		ListView wisdoms = (ListView) library.findViewById(R.id.lsvWisdoms);
		assertEquals(1, wisdoms.getAdapter().getCount());
		View row = wisdoms.getChildAt(0);
		// Tapping the name makes this wisdom the clock's. Remove deletes it, sets the clock's
		// wisdom to 0 and empties the list.
		row.findViewById(R.id.txvWisdomName).performClick();
		assertEquals((int) wisdoms.getAdapter().getItemId(0), Device.stored(clockId).intIdWisdom);
		row.findViewById(R.id.tgbPlayWisdom).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		row.findViewById(R.id.btnRemove).performClick();
		assertEquals(0, Device.stored(clockId).intIdWisdom);
		assertEquals(0, wisdoms.getAdapter().getCount());

		library.findViewById(R.id.imv_acb_addMusicFile).performClick();
		// The file chooser is opened from the intent the library started for a result. way.mp3
		// shows in the list only after the library is stopped and restarted.
		Device.addFile(Device.open(shadowOf(library).getNextStartedActivityForResult().intent, FileWisdomChooser.class), "way.mp3", players);
		ctl.pause().stop().restart().start().resume();
		Device.idle();
		assertEquals("way.mp3", text(wisdoms.getChildAt(0).findViewById(R.id.txvWisdomName)));
	}

	@Test
	public void collectionsAreAddedRenamedGivenALanguageDeletedAndPicked() throws Exception {
		// "Morning" has no language and one text; "Empty" has a language and no texts.
		int morning = collection("Morning", "", "Rise");
		int empty = collection("Empty", "de_DE");
		ObjectWisdomSelect screen = wisdomScreen().get();
		screen.findViewById(R.id.btnAddWisdomCollection).performClick();
		ActivityController<SpeechCollectionCreator> ctl = Device.open(shadowOf(screen).getNextStartedActivityForResult().intent, SpeechCollectionCreator.class);
		SpeechCollectionCreator creator = ctl.get();
		ListView list = (ListView) creator.findViewById(R.id.lsvCollections);
		EditText name = (EditText) creator.findViewById(R.id.edtName);

		// An empty name and an existing name each get a toast and add nothing. "Evening" is added,
		// which makes four rows.
		tap(creator, R.string.add);
		assertEquals(creator.getString(R.string.wsd_no_text), ShadowToast.getTextOfLatestToast());
		name.setText("Morning");
		tap(creator, R.string.add);
		assertEquals(creator.getString(R.string.wsd_text_exists), ShadowToast.getTextOfLatestToast());
		name.setText("Evening");
		tap(creator, R.string.add);
		Device.idle();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(R.drawable.slc_flag_system, shadowOf(list.getChildAt(0).findViewById(R.id.imvFlag).getBackground()).getCreatedFromResId());

		// Row 1 is Morning. Its flag opens the country list, and tapping the view tagged de_AT
		// finishes that list with a result. Once the result is handed back, the row shows the
		// Austrian flag and the collection's language is stored.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		row.findViewById(R.id.imvFlag).performClick();
		Intent ask = shadowOf(creator).getNextStartedActivityForResult().intent;
		ActivityController<CountrySelectActivity> country = Device.open(ask, CountrySelectActivity.class);
		country.get().findViewById(android.R.id.content).findViewWithTag("de_AT").performClick();
		assertTrue(country.get().isFinishing());
		shadowOf(creator).receiveResult(ask, shadowOf(country.get()).getResultCode(), shadowOf(country.get()).getResultIntent());
		assertEquals(R.drawable.slc_flag_austria, shadowOf(row.findViewById(R.id.imvFlag).getBackground()).getCreatedFromResId());
		DbSpeechCollectionSource db = new DbSpeechCollectionSource(Device.app());
		db.open();
		assertEquals("de_AT", db.getLanguage(morning));

		((EditText) row.findViewById(R.id.edtName)).setText("Dawn");
		// The row's third child saves the edited name; the language set before is kept.
		row.getChildAt(2).performClick();
		assertEquals("Dawn", db.getName(morning));
		assertEquals("de_AT", db.getLanguage(morning));
		// picked before two deletes, one confirmed
		row.findViewById(R.id.edtName).performClick();

		((ViewGroup) list.getChildAt(2)).findViewById(R.id.imvDelete).performClick();
		// Empty has no texts and is deleted without a dialog. The first row, collection 1, asks
		// first. Here the dialog's negative button goes on with the delete, which takes that
		// collection's texts too.
		assertEquals("", db.getName(empty));
		Device.idle();
		((ViewGroup) list.getChildAt(0)).findViewById(R.id.imvDelete).performClick();
		Device.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertEquals("", db.getName(1));
		DbSpeechTextSource texts = new DbSpeechTextSource(Device.app());
		texts.open();
		assertEquals(0, texts.getTextlist(1).size());
		db.close();

		// The import button opens ImportWisdomsFile as a plain activity, not for a result.
		tap(creator, R.string.wsd_import);
		assertEquals(ImportWisdomsFile.class.getName(), shadowOf(creator).getNextStartedActivity().getComponent().getClassName());
		// Back on the wisdom screen, the collection picked by tapping Morning's name is now the
		// clock's, and text mode is on.
		back(ctl, screen);
		assertEquals(morning, Device.stored(clockId).intIdSpeechCollection);
		assertTrue(((ToggleButton) screen.findViewById(R.id.tgbUseText)).isChecked());
	}

	@Test
	public void textsOfACollectionAreListedAddedEditedDeletedAndPicked() throws Exception {
		// The clock is pointed at the English collection directly, so the text editor opens on it.
		int english = collection("English", "en_US", "Good morning", "Rise and shine");
		DbClockSource clocks = new DbClockSource(Device.app());
		clocks.open();
		clocks.setSpeechCollectionId(clockId, english);
		clocks.close();
		ObjectWisdomSelect screen = wisdomScreen().get();
		screen.findViewById(R.id.btnAddWisdomText).performClick();
		ActivityController<SpeechTextCreator> ctl = Device.open(shadowOf(screen).getNextStartedActivityForResult().intent, SpeechTextCreator.class);
		SpeechTextCreator creator = ctl.get();
		// The editor's heading shows the collection's name and flag, and it lists the collection's
		// two texts.
		assertEquals("English", text(creator.findViewById(R.id.txvCollection)));
		assertEquals(R.drawable.flag_us, shadowOf(creator.findViewById(R.id.imvFlag).getBackground()).getCreatedFromResId());
		ViewGroup rows = (ViewGroup) creator.findViewById(R.id.llaTexts);
		assertEquals(2, rows.getChildCount());
		EditText edit = (EditText) creator.findViewById(R.id.edtText);

		// An empty text and one already in the collection each get a toast. "Wake up" is added as
		// the top row.
		tap(creator, R.string.add);
		assertEquals(creator.getString(R.string.wsd_no_speaktext), ShadowToast.getTextOfLatestToast());
		edit.setText("Good morning");
		tap(creator, R.string.add);
		assertEquals(creator.getString(R.string.wsd_speaktext_exists), ShadowToast.getTextOfLatestToast());
		edit.setText("Wake up");
		tap(creator, R.string.add);
		assertEquals(3, rows.getChildCount());
		assertEquals("Wake up", text(rows.getChildAt(0).findViewById(R.id.edtName)));

		View rise = rows.getChildAt(1);
		// Each row carries its SpeechTextInstance as its tag. Deleting removes both the row and
		// the stored text.
		SpeechTextInstance riseText = (SpeechTextInstance) rise.getTag();
		assertEquals("Rise and shine", riseText.text);
		rise.findViewById(R.id.imvDelete).performClick();
		assertEquals(2, rows.getChildCount());
		DbSpeechTextSource texts = new DbSpeechTextSource(Device.app());
		texts.open();
		assertEquals("", texts.getName(riseText.id));
		// with no row picked a save changes nothing
		edit.setText("Rise early");
		tap(creator, R.string.save);
		assertFalse(texts.checkNameExist("Rise early"));

		View morning = rows.getChildAt(1);
		// Tapping a row's name picks it and copies its text into the edit field. Save then renames
		// that text both in the table and in its row.
		morning.findViewById(R.id.edtName).performClick();
		assertEquals("Good morning", edit.getText().toString());
		edit.setText("Good day");
		tap(creator, R.string.save);
		int picked = ((SpeechTextInstance) morning.getTag()).id;
		assertEquals("Good day", texts.getName(picked));
		assertEquals("Good day", text(morning.findViewById(R.id.edtName)));
		texts.close();

		back(ctl, screen);
		// The text picked last becomes the clock's after going back.
		assertEquals(picked, Device.stored(clockId).intIdSpeechText);
	}

	@Test
	public void wisdomFileIsImportedAsACollectionAndUpdatedWithNewEntriesOnly() throws Exception {
		// Quotes.ops is read as four texts: Eins, Zwei, Drei and Vier. Neither the blank line nor
		// "Rest", after the last ';', becomes a text. plain.ops has no ';'.
		Device.file("Quotes.ops", "Eins;\nZwei;\n   \nDrei;\nVier;Rest");
		Device.file("notes/plain.ops", "no separator");
		ActivityController<SpeechCollectionCreator> creator = Robolectric.buildActivity(SpeechCollectionCreator.class).setup();
		tap(creator.get(), R.string.wsd_import);
		ImportWisdomsFile screen = Device.open(creator.get(), ImportWisdomsFile.class).get();
		assertEquals(View.GONE, screen.findViewById(R.id.txvNoFile).getVisibility());
		ViewGroup files = (ViewGroup) screen.findViewById(R.id.llaWisdomFiles);
		// Only one file is offered, named after the file without its suffix.
		assertEquals(1, files.getChildCount());
		ViewGroup row = (ViewGroup) files.getChildAt(0);
		assertEquals("Quotes", text(row.findViewById(R.id.edtCollection)));
		// From child 2 on, the row shows the first texts; child 5 says how many are left. With
		// four texts and three shown, that reads "… und 1 weitere".
		assertEquals("Eins", text(row.getChildAt(2)));
		assertEquals("… und 1 weitere", text(row.getChildAt(5)));

		// The row's second child imports the file as a new collection.
		row.getChildAt(1).performClick();
		assertEquals("Sammlung Quotes mit 4 Texten angelegt", ShadowToast.getTextOfLatestToast());
		DbSpeechCollectionSource collections = new DbSpeechCollectionSource(Device.app());
		collections.open();
		int quotes = collections.getId("Quotes");
		collections.close();
		DbSpeechTextSource texts = new DbSpeechTextSource(Device.app());
		texts.open();
		assertEquals("[Eins, Zwei, Drei, Vier]", textsOf(texts, quotes));

		// imported again under another existing name that the user typed
		int zitate = collection("Zitate", "");
		// The file now holds Eins and Fünf. Importing into the existing Zitate asks first, and the
		// negative button goes ahead. Only Fünf is added; Eins, already stored in Quotes, is
		// skipped, and Quotes stays as it was.
		Device.file("Quotes.ops", "Eins;Fünf;");
		((EditText) row.findViewById(R.id.edtCollection)).setText("Zitate");
		row.getChildAt(1).performClick();
		Device.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertEquals("Sammlung Zitate: 1 neue Texte hinzugefügt", ShadowToast.getTextOfLatestToast());
		assertEquals("[Fünf]", textsOf(texts, zitate));
		assertEquals("[Eins, Zwei, Drei, Vier]", textsOf(texts, quotes));
		texts.close();
	}

	/**
	 * Joins a collection's texts in list order into a string such as "[Fünf]". getTextlist is read
	 * again for the size and for each element.
	 */
	private static String textsOf(DbSpeechTextSource texts, int collection) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < texts.getTextlist(collection).size(); i++) {
			list.add(texts.getTextlist(collection).valueAt(i).text);
		}
		return list.toString();
	}

	@Test
	public void withoutAWisdomFileTheImportSaysSo() throws Exception {
		// With only a file that has no ';', there is nothing to import, so the no-file notice
		// shows.
		Device.file("plain.ops", "no separator");
		ImportWisdomsFile screen = Robolectric.buildActivity(ImportWisdomsFile.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txvNoFile).getVisibility());
	}

	/**
	 * Starts WisdomSpeaker with text, language and volume extras, then fires a successful
	 * TextToSpeech init through the shadow. It destroys the service and returns the engine so that
	 * its chosen language can be read.
	 */
	private static TextToSpeech speak(String text, String language, int volume) {
		Intent itn = new Intent(Device.app(), WisdomSpeaker.class).putExtra("speak", text).putExtra("language", language)
				.putExtra("volume", volume);
		ServiceController<WisdomSpeaker> ctl = Robolectric.buildService(WisdomSpeaker.class, itn).create().startCommand(0, 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ctl.destroy();
		return tts;
	}

	@Test
	public void speakerSaysTheTextAtItsVolumeAndTellsTheAppWhenDone() throws Exception {
		// German is the only language made available, so the de_AT of the Wien collection ends up
		// as Locale.GERMAN.
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
		int austrian = collection("Wien", "de_AT", "Guten Morgen");
		DbClockSource clocks = new DbClockSource(Device.app());
		clocks.open();
		clocks.setSpeechCollectionId(clockId, austrian);
		clocks.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The play toggle in the clock's row on the main screen goes through the same data check.
		// The service is then started from the intent the screen sent.
		ToggleButton play = (ToggleButton) main.findViewById(clockId).findViewById(R.id.tgbPlayWisdom);
		play.performClick();
		ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		Intent start = shadowOf(Device.app()).getNextStartedService();
		ServiceController<WisdomSpeaker> ctl = Robolectric.buildService(WisdomSpeaker.class, start).create().startCommand(0, 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Guten Morgen", shadowOf(tts).getLastSpokenText());
		assertEquals(Locale.GERMAN, shadowOf(tts).getCurrentLanguage());
		AudioManager audio = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
		// The music stream is set to 25 percent of its maximum with integer division; for example,
		// a maximum of 15 gives 15 × 25 / 100 = 3.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 25 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(play.isChecked());

		// When the engine reports the utterance done, the row's toggle unchecks once the looper
		// runs, and the service stops itself. After destroy the speaking flag is clear.
		shadowOf(tts).getUtteranceProgressListener().onDone("901");
		Device.idle();
		assertFalse(play.isChecked());
		assertTrue(shadowOf(ctl.get()).isStoppedBySelf());
		ctl.destroy();
		assertFalse(WisdomSpeaker.blnIsSpeaking);
	}

	@Test
	public void speakerWithoutTheLanguageTellsTheAppAndStops() {
		// Counts every notification the app's player status sends.
		final int[] told = { 0 };
		((WakeApp) Device.app()).getObservablePlayerStatus().addObserver(new Observer() {
			public void update(Observable observable, Object data) { told[0]++; }
		});
		// "fr" has not been made available in this test, so the app is told once and the service
		// stops itself.
		Intent itn = new Intent(Device.app(), WisdomSpeaker.class).putExtra("speak", "a").putExtra("language", "fr");
		ServiceController<WisdomSpeaker> ctl = Robolectric.buildService(WisdomSpeaker.class, itn).create().startCommand(0, 1);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(1, told[0]);
		assertTrue(shadowOf(ctl.get()).isStoppedBySelf());
	}

	@Test
	public void speakerChoosesTheLocaleOfTheLanguage() {
		// All four locales are made available, so each choice below rests only on the language
		// string. de_DE gives GERMAN, en_UK gives ENGLISH, fr gives FRANCE, and "0" gives the
		// default locale.
		for (Locale locale : new Locale[] { Locale.GERMAN, Locale.ENGLISH, Locale.FRANCE, Locale.getDefault() }) {
			ShadowTextToSpeech.addLanguageAvailability(locale);
		}
		assertEquals(Locale.GERMAN, shadowOf(speak("a", "de_DE", 50)).getCurrentLanguage());
		assertEquals(Locale.ENGLISH, shadowOf(speak("b", "en_UK", 50)).getCurrentLanguage());
		assertEquals(Locale.FRANCE, shadowOf(speak("c", "fr", 50)).getCurrentLanguage());
		assertEquals(Locale.getDefault(), shadowOf(speak("d", "0", 50)).getCurrentLanguage());
	}
}
