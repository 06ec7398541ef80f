/*
 * Speaks a text given in the start intent through the platform text-to-speech engine on the music
 * stream, then stops itself. onCreate creates the engine. onStartCommand stores the text, language
 * code and volume percentage, sets the stream volume and asks for speech. onInit picks a locale
 * from the language code and speaks. When the utterance completes, or the locale cannot be used,
 * the application's player status is told playback is ready and the service stops, so onDestroy
 * shuts the engine down.
 */
package at.ops.wak.wisdom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import at.ops.wak.WakeApp;

import java.util.HashMap;
import java.util.Locale;

public class WisdomSpeaker extends Service implements TextToSpeech.OnInitListener {

	/**
	 * Static so other code can read it without a service instance; set when speech is requested
	 * and cleared only in onDestroy.
	 */
	public static boolean blnIsSpeaking = false;
	private TextToSpeech ttsWisdom;
	private String strSpeech, strLanguage = "0";
	private HashMap<String, String> hashData;
	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	/**
	 * Static so updateVolume can be called without a running service; it fetches the manager
	 * lazily from the given context.
	 */
	private static AudioManager adoManager;
	private int intVolume;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		strSpeech = intent.getStringExtra("speak");
		strLanguage = intent.getStringExtra("language");
		// Percentage of the stream maximum; the default 1 usually rounds down to volume 0.
		intVolume = intent.getIntExtra("volume", 1);
		adoManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		hashData = new HashMap<String, String>();
		hashData.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(STREAM_TYPE));
		hashData.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "901");
		try {
			updateVolume(this, intVolume);
			// Engine setup is asynchronous and may not be done yet; onInit requests speech again
			// unless the engine is already speaking.
			speakTheWisdom();
		} catch (Exception ex) {

		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		if (!TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED.equals("")) {
			ttsWisdom = new TextToSpeech(this, this);
		} else {
			WakeApp app = (WakeApp) getApplication();
			app.getObservablePlayerStatus().observeReadyPlayed();
			stopSelf();
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		blnIsSpeaking = false;
		if (ttsWisdom != null) {
			ttsWisdom.stop();
			ttsWisdom.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {

		int result;
		if (status == TextToSpeech.SUCCESS) {
			// A missing language extra falls through to the device's default locale.
			if (strLanguage == null)
				strLanguage = "";
			if (strLanguage.equals("de_DE") || strLanguage.equals("de_AT")) {
				result = ttsWisdom.setLanguage(Locale.GERMAN);
			} else if (strLanguage.equals("en_UK")
					|| strLanguage.equals("en_US")) {
				result = ttsWisdom.setLanguage(Locale.ENGLISH);
			} else if (strLanguage.equals("fr")) {
				result = ttsWisdom.setLanguage(Locale.FRANCE);
			} else {
				result = ttsWisdom.setLanguage(Locale.getDefault());
			}

			// Only the unsupported case falls back to the default locale; missing data keeps the
			// requested locale. Either way nothing is spoken: the toast shows, the app is told the
			// speech is over and the service stops.
			if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
				ttsWisdom.setLanguage(Locale.getDefault());
			}
			if (result == TextToSpeech.LANG_NOT_SUPPORTED
					|| result == TextToSpeech.LANG_MISSING_DATA) {
				Toast.makeText(WisdomSpeaker.this,
						"Spracheinstellung ist nicht vorhanden (hardcoded)", Toast.LENGTH_LONG).show();
				((WakeApp) getApplication()).getObservablePlayerStatus().observeReadyPlayed();
				stopSelf();
			} else {
				if (!ttsWisdom.isSpeaking())
					speakTheWisdom();
			}
			// Registered only after a successful init; its completion callback is what ends the
			// service after normal speech.
			ttsWisdom
					.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
						public void onUtteranceCompleted(String utteranceId) {
							WakeApp app = (WakeApp) WisdomSpeaker.this.getApplication();
							app.getObservablePlayerStatus().observeReadyPlayed();
							WisdomSpeaker.this.stopSelf();
						}
					});
		}
	}

	private void speakTheWisdom() {

		blnIsSpeaking = true;
		// QUEUE_FLUSH drops anything still queued, so a repeated request restarts the text.
		ttsWisdom.speak(strSpeech, TextToSpeech.QUEUE_FLUSH, hashData);
	}

	public static void updateVolume(Context context, int intVolume) {
		if (adoManager == null) {
			adoManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		int intMaxVolume = adoManager.getStreamMaxVolume(STREAM_TYPE);

		// intVolume is a percentage of the stream's maximum volume
		float fltWisdomVolume = (intMaxVolume / 100f) * intVolume;
		// The cast truncates: with a maximum of 15, 50 gives 7.5 and becomes 7.
		int intNewVolume = (int) fltWisdomVolume;
		adoManager.setStreamVolume(STREAM_TYPE, intNewVolume, 0);
	}
}
