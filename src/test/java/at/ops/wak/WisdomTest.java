package at.ops.wak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WisdomTest {

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private int clockId;

	@Before
	public void clockAndPlayers() {
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		clockId = Device.clock(6, 30, "0010000");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> cls) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> ctl = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return ctl;
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		return open(shadowOf(from).getNextStartedActivity(), cls);
	}

	/** Closes a screen opened for a result with its back button and hands the result to the caller. */
	private static void back(ActivityController<? extends BaseActivity> ctl, Activity caller) {
		ctl.get().finishExtra(null);
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(asked.intent, shadowOf(ctl.get()).getResultCode(), shadowOf(ctl.get()).getResultIntent());
		ctl.pause().stop().destroy();
		idle();
	}

	private ClockInstance stored() {
		DbClockSource db = new DbClockSource(Device.app());
		db.open();
		ClockInstance clock = db.getInstance(clockId);
		db.close();
		return clock;
	}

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

	private ActivityController<ObjectWisdomSelect> wisdomScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(clockId).findViewById(R.id.viwWisdom).performClick();
		return open(main, ObjectWisdomSelect.class);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void wisdomScreenSwitchesModePicksFileCollectionAndTextAndPlaysOrSpeaks() throws Exception {
		int file = Device.wisdom("truth.mp3");
		int english = collection("English", "en_US", "Good morning", "Rise and shine");
		ActivityController<ObjectWisdomSelect> ctl = wisdomScreen();
		ObjectWisdomSelect screen = ctl.get();
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(((ToggleButton) screen.findViewById(R.id.tgbUseText)).isChecked());
		assertFalse(screen.findViewById(R.id.spnWisdomSelect).isEnabled());
		assertEquals(25, ((SeekBar) screen.findViewById(R.id.skbPauseSec)).getProgress());

		screen.findViewById(R.id.tgbUseFile).performClick();
		assertFalse(stored().blnUseSpeech);
		assertTrue(screen.findViewById(R.id.spnWisdomSelect).isEnabled());
		assertFalse(screen.findViewById(R.id.spnWisdomCollection).isEnabled());
		idle();
		assertEquals(file, stored().intIdWisdom);
		screen.findViewById(R.id.tgbTogglePlay).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		screen.findViewById(R.id.tgbUseText).performClick();
		assertTrue(stored().blnUseSpeech);
		Spinner collections = (Spinner) screen.findViewById(R.id.spnWisdomCollection);
		collections.setSelection(2);
		idle();
		assertEquals(english, stored().intIdSpeechCollection);
		assertEquals(R.drawable.flag_us, shadowOf(screen.findViewById(R.id.imvCountrySelect).getBackground()).getCreatedFromResId());
		Spinner texts = (Spinner) screen.findViewById(R.id.spnWisdomSelection);
		assertEquals(3, texts.getCount());
		assertEquals("Zufall", ((SpeechTextInstance) texts.getItemAtPosition(0)).text);
		texts.setSelection(2);
		idle();
		assertEquals((int) texts.getItemIdAtPosition(2), stored().intIdSpeechText);

		((SeekBar) screen.findViewById(R.id.skbVolume)).setProgress(60);
		SeekBar minutes = (SeekBar) screen.findViewById(R.id.skbPauseMin);
		minutes.setProgress(1);
		shadowOf(minutes).getOnSeekBarChangeListener().onProgressChanged(minutes, 1, true);
		assertEquals("Pause: 1 Min. 25 Sek.", text(screen.findViewById(R.id.txvPause)));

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
		ctl.pause().stop().destroy();
		ClockInstance clock = stored();
		assertTrue(clock.blnActiveWisdom);
		assertEquals(60, clock.intVolumeWisdom);
		assertEquals(85, clock.intPauseWisdom);
	}
}
