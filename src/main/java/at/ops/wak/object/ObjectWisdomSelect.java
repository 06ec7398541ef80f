package at.ops.wak.object;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.ops.wak.BaseActivity;
import at.ops.wak.WakeApp;
import at.ops.wak.adapter.SpeechCollectionAdapter;
import at.ops.wak.adapter.SpeechTextAdapter;
import at.ops.wak.adapter.WisdomsAdapter;
import at.ops.wak.audio.AudioPlayer;
import at.ops.wak.data.CurClock;
import at.ops.wak.data.DbClockSource;
import at.ops.wak.data.DbConfigSource;
import at.ops.wak.data.DbSpeechCollectionSource;
import at.ops.wak.data.DbSpeechTextSource;
import at.ops.wak.data.DbWisdomSource;
import at.ops.wak.helper.DateTimeHelper;
import at.ops.wak.instance.SpeechCollectionInstance;
import at.ops.wak.instance.SpeechTextInstance;
import at.ops.wak.instance.WisdomInstance;
import at.ops.wak.wisdom.CountrySelectActivity;
import at.ops.wak.wisdom.SpeechCollectionCreator;
import at.ops.wak.wisdom.SpeechTextCreator;
import at.ops.wak.wisdom.WisdomChooserActivity;
import at.ops.wak.wisdom.WisdomSpeaker;
import at.ops.wakdemo.R;

import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class ObjectWisdomSelect extends BaseActivity implements Observer{

	// GUI
	private ToggleButton tgbUseFile, tgbUseText, tgbTogglePlay, tgbToggleSpeak;
	private ImageView imvCountrySelect;
	private Button btnAddAudioFile, btnAddWisdomCollection, btnAddWisdomText;
	
	// spnWisdomSelect Spinnerlist for all loaded wisdoms
	private Spinner spnWisdomSelect;
	
	// spnWisdomCollection Spinnerlist for all loaded speech collections
	private Spinner spnSpeechCollection;
	
	// spnWisdomText Spinnerlist for all loaded speech text from the chosen collection
	private Spinner spnSpeechTextList;
	
	// Database
	private DbClockSource dbAlarm;
	private DbWisdomSource dbWisdoms;
	private DbSpeechCollectionSource dbCollections;
	private DbSpeechTextSource dbSpeechTexts;
	private DbConfigSource dbConfig;

	// Service
	private Intent wisdomSpeaker;

	// Audio Player
	private AudioPlayer audioPlayer;
	
	// Volume and Pause
	private TextView txvVolume, txvPause;
	private SeekBar skbVolume, skbPauseSec, skbPauseMin;
	private int intVolume = 10;
	private int intPauseMin = 0, intPauseSec = 2;

	// Wisdom lists
	private SparseArray<WisdomInstance> spaWisdoms = new SparseArray<WisdomInstance>();
	private SparseArray<SpeechCollectionInstance> spaSpeechCollections = new SparseArray<SpeechCollectionInstance>();
	private SparseArray<SpeechTextInstance> spaSpeechTexts = new SparseArray<SpeechTextInstance>();
	private int intCurrentCollectionId = 0;
	private int intCurrentWisdomTextId = 0;
	
	boolean loaded = false;
	
	// Set language to default
	private String strLanguage = "0";

	private final int REQUEST_COLLECTION = 401,
		REQUEST_TEXT = 402;
	private int REQUEST_TTS_CHECK = 501, REQUEST_TTS = 502;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContentLayout().addView(getLayoutInflater().inflate(R.layout.object_wisdomselect, null));
		((TextView)findViewById(R.id.txv_acb_infotext)).setText(getString(R.string.act_title_wisdom));

		// Initialize database sources
		dbAlarm = new DbClockSource(this);
		dbWisdoms = new DbWisdomSource(this);
		dbCollections = new DbSpeechCollectionSource(this);
		dbSpeechTexts = new DbSpeechTextSource(this);
		dbConfig = new DbConfigSource(this);
		
		// The clock ID comes from the launching intent and defaults to 0 when absent. The alarm
		// source is opened only long enough to load that clock into CurClock, then closed again;
		// it is reopened below for the life of the screen.
		int id = getIntent().getIntExtra("CLOCKID", 0);
		dbAlarm.open();
		dbAlarm.setToCurrentClock(id);
		dbAlarm.close();
		
		// Initialize Views
		TextView txvClock = (TextView) findViewById(R.id.txvAlarmClock);
		txvClock.setText(getString(R.string.clockConfigOnWisdom) + " "
				+ DateTimeHelper.getHourMinuteAsString(-1, -1));
		
		tgbUseFile = (ToggleButton) findViewById(R.id.tgbUseFile);
		tgbTogglePlay = (ToggleButton) findViewById(R.id.tgbTogglePlay);
		btnAddAudioFile = (Button) findViewById(R.id.btnAddAudioFile);
		tgbUseText = (ToggleButton) findViewById(R.id.tgbUseText);
		imvCountrySelect = (ImageView) findViewById(R.id.imvCountrySelect);
		btnAddWisdomCollection = (Button) findViewById(R.id.btnAddWisdomCollection);
		btnAddWisdomText = (Button) findViewById(R.id.btnAddWisdomText);
		tgbToggleSpeak = (ToggleButton) findViewById(R.id.tgbToggleSpeak);
		wisdomSpeaker = new Intent(this, WisdomSpeaker.class);

		// Set up SeekBar for volume control
		skbVolume = (SeekBar) findViewById(R.id.skbVolume);
		txvVolume = (TextView) findViewById(R.id.txvVolume);
		skbVolume.setMax(100);
		skbVolume.setOnSeekBarChangeListener(skbVolListener);
		if (CurClock.intVolumeWisdom == 0) {
			txvVolume.setText(String.format(getString(R.string.skb_volume_start), "0"));
		}
		
		// time between wisdom
		txvPause = (TextView) findViewById(R.id.txvPause);
		if (CurClock.intPauseWisdom == 0) {
			txvPause.setText(String.format(getString(R.string.skb_pause), "0", "0"));
		}
		skbPauseSec = (SeekBar) findViewById(R.id.skbPauseSec);
		skbPauseSec.setMax(59);
		skbPauseSec.setOnSeekBarChangeListener(skbPauseListener);
		skbPauseMin = (SeekBar) findViewById(R.id.skbPauseMin);
		skbPauseMin.setMax(10);
		skbPauseMin.setOnSeekBarChangeListener(skbPauseListener);

		// The first call splits the stored pause into minutes and seconds, so the two seek bars
		// can be positioned from it. The second call rewrites the label after positioning. Setting
		// progress from code reports fromUser as false, so skbPauseListener does not recompute the
		// pause here.
		updatePauseMinSec();
		
		skbPauseMin.setProgress(intPauseMin);
		skbPauseSec.setProgress(intPauseSec);
		
		updatePauseMinSec();
		
		// Spinner for the wisdom selectlist
		spnWisdomSelect = (Spinner) findViewById(R.id.spnWisdomSelect);
		spnWisdomSelect.setOnItemSelectedListener(wisdomSelectListener);

		// Spinner for the speech collection selectlist
		spnSpeechCollection = (Spinner) findViewById(R.id.spnWisdomCollection);
		spnSpeechCollection.setOnItemSelectedListener(wisdomCollectionListener);

		// Spinner for the speech text selectlist
		spnSpeechTextList = (Spinner) findViewById(R.id.spnWisdomSelection);
		spnSpeechTextList.setOnItemSelectedListener(wisdomTextListener);
		
		WakeApp app = (WakeApp)getApplication();
		Observable playerStatus = app.getObservablePlayerStatus();
		playerStatus.addObserver(this);
		
		// These sources stay open until onDestroy, because the spinner listeners and
		// onActivityResult query and write them at any time.
		dbAlarm.open();
		dbWisdoms.open();
		dbCollections.open();
		dbSpeechTexts.open();
		dbConfig.open();
		
		// Start from the collection stored with the clock, so a collection picked in the creator
		// can overwrite it in onActivityResult.
		intCurrentCollectionId = CurClock.intIdSpeechCollection;
		
		// Exactly one of the two type toggles is checked, matching blnUseSpeech; toggleAudioVsText
		// enforces the same pairing for the controls.
		if(!CurClock.blnUseSpeech) tgbUseFile.setChecked(true);
		else tgbUseText.setChecked(true);
		
		toggleAudioVsText(CurClock.blnUseSpeech);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set toggleButton switch for play to false
		tgbTogglePlay.setChecked(false);
		
		// Init the audioplayer
		audioPlayer = new AudioPlayer(this);
		// When a track ends on its own, the play toggle is reset so its state keeps matching the
		// player.
		audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Song finished playing
			public void onCompletion(MediaPlayer mp) {
				tgbTogglePlay.setChecked(false);
			}
		});
		
		// Set up volume and pause
		skbVolume.setProgress(CurClock.intVolumeWisdom);
		updatePauseMinSec();
		skbPauseSec.setProgress(intPauseSec);
		skbPauseMin.setProgress(intPauseMin);
		
		// Set active flag
		CurClock.blnActiveWisdom = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Update views for the language id
		updateLanguage();
		
		// Update the wisdom spinner view
		updateWisdomViews();
			
		updateWisdomCollectionViews();
		updateWisdomTextViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Save Wisdom Data to the alarm clocks
		dbAlarm.saveWisdomData();
		
		// Stop and release happen only while something is playing; resetSystem runs on every
		// pause. A new player is built in onResume.
		if(audioPlayer.isPlaying()) {
			audioPlayer.stop();
			audioPlayer.release();
		}
		audioPlayer.resetSystem();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((WakeApp)getApplication()).getObservablePlayerStatus().deleteObserver(this);
		dbAlarm.close();
		dbWisdoms.close();
		dbCollections.close();
		dbSpeechTexts.close();
		dbConfig.close();
	}
	
	@Override
	public void finish() {
		// Unchecking both toggles before finishing leaves no play or speak state shown as active.
		tgbTogglePlay.setChecked(false);
		tgbToggleSpeak.setChecked(false);
		super.finish();
	}
	
	// Split the pause time into minutes and seconds and show it
	private void updatePauseMinSec() {
		// Example: a stored pause of 125 seconds gives 2 minutes and 5 seconds.
		int pauseTime = CurClock.intPauseWisdom;
		intPauseMin = pauseTime / 60;
		intPauseSec = pauseTime % 60;
		txvPause.setText(String.format(getString(R.string.skb_pause), intPauseMin, intPauseSec));
	}
	
	// Calculate pause time
	private void calcPauseTime() {
		// Example: 3 on the minute bar and 20 on the second bar store 200 seconds. The minute bar
		// tops out at 10 and the second bar at 59, so the pause is at most 659 seconds.
		int min = skbPauseMin.getProgress()*60;
		int sec = skbPauseSec.getProgress();
		CurClock.intPauseWisdom = min + sec;
		updatePauseMinSec();
	}

	/**
	 * OnClick: Opens the creator for new audio files
	 */
	public void clkAddSong(View v) {
		final Intent intent = new Intent(this, WisdomChooserActivity.class);
        startActivity(intent);
	}
	
	/**
	 * OnClick: 0) use speech, 1) use audio file
	 */
	public void clkTypeSelect(View v) {
		boolean state = true;
		// A tag of 1 selects the audio file; any other number selects speech. The tag must parse
		// as an integer, or parseInt throws.
		if(Integer.parseInt(v.getTag().toString())==1) state = false;
		CurClock.blnUseSpeech = state;
		dbAlarm.setUseSpeech(CurClock.intId, state);
		toggleAudioVsText(state);
	}
	
	/**
	 * Toggle audio file spinner and choose audio file button vs. speech selection
	 * @param state True if using speech
	 */
	private void toggleAudioVsText(boolean state) {
		// Audio
		tgbUseFile.setChecked(!state);
		spnWisdomSelect.setEnabled(!state);
		btnAddAudioFile.setEnabled(!state);
		// Speech
		tgbUseText.setChecked(state);
		spnSpeechCollection.setEnabled(state);
		btnAddWisdomCollection.setEnabled(state);
		spnSpeechTextList.setEnabled(state);
		btnAddWisdomText.setEnabled(state);
	}
	
	/**
	 * Onclick: opens the speech collection creator
	 */
	public void clkEditCollection(View v) {
		final Intent intent = new Intent(this, SpeechCollectionCreator.class);
        startActivityForResult(intent, REQUEST_COLLECTION);
	}	
	
	/**
	 * Onclick: opens the speech text creator
	 */
	public void clkEditWisdomText(View v) {
		Intent intent = new Intent(this, SpeechTextCreator.class);
		intent.putExtra("collectionId", CurClock.intIdSpeechCollection);
		intent.putExtra("collectionName", spaSpeechCollections.valueAt(spnSpeechCollection.getSelectedItemPosition()).name);
		intent.putExtra("collectionFlag", spaSpeechCollections.valueAt(spnSpeechCollection.getSelectedItemPosition()).flag);
        startActivityForResult(intent, REQUEST_TEXT);
	}
	
	/**
	 * Onclick: opens the country selection
	 */
	public void clkCountrySelect(View v) {
		final Intent intent = new Intent(this, CountrySelectActivity.class);
        startActivity(intent);
	}

	
	public void clkPlayTheWisdom(View view) {
		stopWisdomSpeaker();
		// If someone tries to play the random entry...
		if(CurClock.intIdWisdom<1) {
			tgbTogglePlay.setChecked(false);
			return;	// Random funktioniert nicht
		}
		
		// The audio file is taken from the spinner's selected position
		final ToggleButton tgbBtn = (ToggleButton) view;
		WisdomInstance wii;
		if (tgbBtn.isChecked()) {
			// Update the volume
			audioPlayer.updateVolume(skbVolume.getProgress());
			// Spinner positions map to SparseArray order, because the adapter was built from
			// spaWisdoms.
			wii = spaWisdoms.valueAt(spnWisdomSelect.getSelectedItemPosition());
			audioPlayer.restartNotFaded(wii.file, intVolume);
		} else {
			stopAudioPlayer();
		}
	}

	
	/**
	 * Update language
	 */
	private void updateLanguage() {
		if (strLanguage == null) {
			strLanguage = "";
		}
		// Change country view
		if (strLanguage.equals("de_DE"))
			imvCountrySelect.setBackgroundResource(R.drawable.flag_germany);
		else if (strLanguage.equals("de_AT"))
			imvCountrySelect.setBackgroundResource(R.drawable.flag_austria);
		else if (strLanguage.equals("en_UK"))
			imvCountrySelect.setBackgroundResource(R.drawable.flag_uk);
		else if (strLanguage.equals("en_US"))
			imvCountrySelect.setBackgroundResource(R.drawable.flag_us);
		else
			imvCountrySelect.setBackgroundResource(R.drawable.flag_system);
	}
	
	private AdapterView.OnItemSelectedListener wisdomSelectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner can report a selection with no view; such calls are ignored, and nothing
			// is stored.
			if (view != null) {
				view.setBackgroundColor(Color.TRANSPARENT);
				CurClock.intIdWisdom = (int) id;
				dbAlarm.setWisdomId(CurClock.intId, (int) id);
				
				// If a sound file is choosen, activate the play button,
				// otherwise deactivate (such as random-tag = 0)
				if (Integer.parseInt(view.getTag().toString()) > 0)
					tgbTogglePlay.setEnabled(true);
				else
					tgbTogglePlay.setEnabled(false);
				
				// If a track is playing, restart it with the new selection
				if(audioPlayer.isPlaying()) {
					stopAudioPlayer();
					tgbTogglePlay.setChecked(true);
					clkPlayTheWisdom(tgbTogglePlay);
				}
			}
		}
		public void onNothingSelected(AdapterView<?> parent) { }
	};
	
	private AdapterView.OnItemSelectedListener wisdomCollectionListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (view != null) {
				view.setBackgroundColor(Color.TRANSPARENT);
				CurClock.intIdSpeechCollection = (int) id;
				dbAlarm.setSpeechCollectionId(CurClock.intId, (int) id);
				// Changing the collection also changes the speech language and the flag shown, and
				// reloads the text list for that collection.
				strLanguage = dbCollections.getLanguage((int) id);
				updateLanguage();
				updateWisdomTextViews();
				if(audioPlayer.isPlaying()) {
					stopAudioPlayer();
					tgbTogglePlay.setChecked(true);
					clkPlayTheWisdom(tgbTogglePlay);
				}
			}
		}
		public void onNothingSelected(AdapterView<?> parent) { }
	};
	
	private AdapterView.OnItemSelectedListener wisdomTextListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (view != null) {
				view.setBackgroundColor(Color.TRANSPARENT);
				CurClock.intIdSpeechText = (int) id;
				dbAlarm.setSpeechTextId(CurClock.intId, (int) id);
				// If a track is playing, restart it
				if(audioPlayer.isPlaying()) {
					stopAudioPlayer();
					tgbTogglePlay.setChecked(true);
					clkPlayTheWisdom(tgbTogglePlay);
				}
			}
		}
		public void onNothingSelected(AdapterView<?> parent) { }
	};
	
	/**
	 * Manual change to text speech collection
	 * @param use
	 */
	private void useText(boolean use) {
		tgbUseText.setChecked(use);
		tgbUseFile.setChecked(!use);
	}
	
	/**
	 * Stop the audioplayer if it is playing
	 */
	private void stopAudioPlayer() {
		if(audioPlayer.isPlaying()) audioPlayer.stop();
		tgbTogglePlay.setChecked(false);
	}
	
	/**
	 * Stop the wisdom speaker service
	 */
	private void stopWisdomSpeaker() {
		try {
			// The speaker service is stopped whether or not it is running. Any failure is only
			// logged, so the speak toggle may stay checked if stopService throws.
			stopService(wisdomSpeaker);
			tgbToggleSpeak.setChecked(false);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Seekbar listener for the volume control
	 */
	private SeekBar.OnSeekBarChangeListener skbVolListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {}
		public void onStartTrackingTouch(SeekBar seekBar) {}
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			intVolume = progress;
			txvVolume.setText(String.format(getString(R.string.skb_volume_start), String.valueOf(progress)));
			CurClock.intVolumeWisdom = intVolume;
			// Failures in the player or the speaker are ignored. The label and the stored CurClock
			// volume are still updated.
			try {
				audioPlayer.updateVolume(intVolume);
				WisdomSpeaker.updateVolume(getApplicationContext(), intVolume);
			} catch(Exception e) {}
		}
	};
	
	/*
	 * Seekbar listener for the pause minutes and seconds
	 */
	private SeekBar.OnSeekBarChangeListener skbPauseListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {}
		public void onStartTrackingTouch(SeekBar seekBar) {}
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only changes made by hand recompute the pause. Progress set from code keeps the
			// stored value.
			if(fromUser) calcPauseTime();
		}
	};
	
	/**
	 * Try to use the TextToSpeech service
	 */
	public void clkSpeakTheWisdom(View v) {
		// Stop the audio player and check the TTS data
		if (((ToggleButton) v).isChecked()) {
			stopAudioPlayer();
			Intent checkTTSIntent = new Intent();
            // Speaking starts only after the TTS data check returns, in onActivityResult.
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, REQUEST_TTS_CHECK);            
        } else {
        	stopWisdomSpeaker();
        }
	}
	
	/**
	 * Result activity handling for forms
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// TTS
		if (requestCode==REQUEST_TTS_CHECK) {
			// If the check passes, the text shown in the spinner is spoken. Any other result opens
			// the TTS data installer instead, and nothing is spoken.
			if(resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				TextView vText = (TextView)spnSpeechTextList.getSelectedView();
                
				if(vText!=null) {
					String txtToSpeek = vText.getText().toString();
					// Item ID 0 is the random entry. In that case, a text is drawn from the full
					// list of the current collection, which does not contain the random entry.
					if(spnSpeechTextList.getSelectedItemId()==0) {
						SparseArray<SpeechTextInstance> spa = dbSpeechTexts.getTextlist(CurClock.intIdSpeechCollection);
						Random rdm = new Random();
						int i = rdm.nextInt(dbSpeechTexts.getTextlist(CurClock.intIdSpeechCollection).size());
						txtToSpeek = spa.valueAt(i).text;
					}
	                // The text, language and volume travel to the service as intent extras.
	                // Reusing the same intent lets stopWisdomSpeaker stop that service.
	                wisdomSpeaker.putExtra("speak", txtToSpeek);
	                wisdomSpeaker.putExtra("language", strLanguage);
	                wisdomSpeaker.putExtra("volume", intVolume);
	                startService(wisdomSpeaker);
				} else {
					tgbToggleSpeak.setChecked(false);
				}
			} else {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
			}
		}
		
		else if(requestCode==REQUEST_TTS) {}
		
		// Speech collection
		else if (requestCode==REQUEST_COLLECTION) {
			// The stored collection changes only when the creator returns a "selected" extra. In
			// every case, the screen switches to text mode afterwards.
			if(data != null && data.hasExtra("selected")) {
				intCurrentCollectionId = data.getExtras().getInt("selected");
				CurClock.intIdSpeechCollection = intCurrentCollectionId;
				dbAlarm.setSpeechCollectionId(CurClock.intId, intCurrentCollectionId);
				updateWisdomCollectionViews();
			}
			useText(true);
		}
		
		// Speech textlist
		else if (requestCode==REQUEST_TEXT) {
			if(data != null && data.hasExtra("selected")) {
				// The returned text ID goes to the current clock and the database.
				intCurrentWisdomTextId = data.getExtras().getInt("selected");
				CurClock.intIdSpeechText = intCurrentWisdomTextId;
				dbAlarm.setSpeechTextId(CurClock.intId, intCurrentWisdomTextId);
				updateWisdomTextViews();
			}
			useText(true);
		}		
	}
	
	/**
	 * Update the wisdom spinner view
	 */
	private void updateWisdomViews() {
		// Get all wisdoms
		spaWisdoms = dbWisdoms.getAudioList();
		WisdomsAdapter adp = new WisdomsAdapter(this, spaWisdoms, true);
		spnWisdomSelect.setAdapter(adp);
		int spaSize = spaWisdoms.size();
		
		// If a wisdom is already chosen, select it
		if(CurClock.intIdWisdom>0) {
			final int pos = spaWisdoms.indexOfKey(CurClock.intIdWisdom);
			// indexOfKey is negative when the key is missing. Index 0 is not selected, because the
			// spinner already shows it. Posting defers the selection until after the new adapter
			// is laid out.
			if(pos>0) spnWisdomSelect.post(new Runnable() {
				public void run() { spnWisdomSelect.setSelection(pos); }
			});
		}
		
		// If there are entries, activate the spinner, if not, disable
		if(!CurClock.blnUseSpeech) {
			btnAddAudioFile.setEnabled(true);
			spnWisdomSelect.setEnabled(spaSize>0);
		}
	}

	/**
	 * Update the speech collection spinner view
	 */
	private void updateWisdomCollectionViews() {
		// Get all speech collections
		spaSpeechCollections = dbCollections.getCollections();
		SpeechCollectionAdapter adp = new SpeechCollectionAdapter(this, spaSpeechCollections, false);
		spnSpeechCollection.setAdapter(adp);
		int spaSize = spaSpeechCollections.size();
		
		// Add an empty entry at key 0
		SpeechCollectionInstance spiEmpty = new SpeechCollectionInstance();
		spaSpeechCollections.append(0, spiEmpty);
		
		// If a collection is already chosen, select it
		if (CurClock.intIdSpeechCollection > 0) {
			final int pos = spaSpeechCollections.indexOfKey(CurClock.intIdSpeechCollection);
			if (pos > 0)
				spnSpeechCollection.post(new Runnable() {
					public void run() {
						spnSpeechCollection.setSelection(pos);
					}
				});
		}
		// If there are entries, activate the spinner, if not, disable
		if(CurClock.blnUseSpeech) {
			btnAddWisdomCollection.setEnabled(true);
			spnSpeechCollection.setEnabled(spaSize>0);
		}
	}
	
	/**
	 * Update the speech text spinner view
	 */
	private void updateWisdomTextViews() {
		// Get all speech texts of the current collection
		spaSpeechTexts = dbSpeechTexts.getTextlist(CurClock.intIdSpeechCollection);
		int spaSize = spaSpeechTexts.size();
		
		// Add random entry
		if(spaSize>1) {
			SpeechTextInstance sptRandom = new SpeechTextInstance();
			sptRandom.text = getString(R.string.wsd_random);
			spaSpeechTexts.append(0, sptRandom);
		}
		
		// Build adapter
		SpeechTextAdapter adp = new SpeechTextAdapter(this, spaSpeechTexts, false);
		spnSpeechTextList.setAdapter(adp);
		
		// If a speech text is already chosen, select it
		if (CurClock.intIdSpeechText > 0) {
			final int pos = spaSpeechTexts.indexOfKey(CurClock.intIdSpeechText);
			if (pos > 0) spnSpeechTextList.post(new Runnable() {
				public void run() { spnSpeechTextList.setSelection(pos); }
			});
		}
		
		// If there are entries, activate the spinner, if not, disable
		if(CurClock.blnUseSpeech && CurClock.intIdSpeechCollection>0) {
			btnAddWisdomText.setEnabled(true);
			spnSpeechTextList.setEnabled(spaSize>0);
		} else {
			btnAddWisdomText.setEnabled(false);
			spnSpeechTextList.setEnabled(false);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The player status observer may be notified off the UI thread, so the toggle change is
		// handed to hdlCallback instead of being made here.
		hdlCallback.sendMessage(hdlCallback.obtainMessage());
	}
	
	/**
	 * Handler that resets the speak toggle on the UI thread
	 */
	private final Handler hdlCallback = new Handler(new Handler.Callback() {
		// Returning false lets the Handler's own handleMessage run as well.
		public boolean handleMessage(Message msg) {
			tgbToggleSpeak.setChecked(false);
			return false;
		}
	});
	
}
