/*
 * A MediaPlayer on the alarm stream that plays a song and fades its volume from a lower to an
 * upper percent over a number of minutes. restartFaded computes the fade with calculateFadeing,
 * then a Timer task moves fltVolumeCurrentPercent one step per second and passes it to
 * updateVolume, which maps percent to a logarithmic gain. onSeekbarChanged recomputes the fade
 * during play from the ticks already taken, and stop ends the timer and silences the player. While
 * WisdomSpeaker.blnIsSpeaking or blnOnWisdomPlaying is set, updateVolume leaves the gain alone,
 * and only muteOnSpeaking can change it then.
 */
package at.ops.wak.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.SeekBar;

import at.ops.wak.wisdom.WisdomSpeaker;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer extends MediaPlayer implements MediaController.MediaPlayerControl {
	private final int STREAM_TYPE = AudioManager.STREAM_ALARM;

	private AudioManager adm;

	private int intVolumeSystem;

	/**
	 * Fade target in percent; the timer task stops itself once the current percent reaches or
	 * passes it.
	 */
	private int intVolumeEndPercent;

	private float fltVolumeStart = 0;

	private float fltVolumeEnd = 0;

	private float fltVolumeStepPercent = 0;

	/**
	 * Fade position in percent, written both by the timer thread and by onSeekbarChanged.
	 */
	public float fltVolumeCurrentPercent = 0;

	/**
	 * One-second ticks since the fade began, also used as the seek bar position.
	 */
	private int intStepIndex = 0;

	public static boolean blnOnWisdomPlaying = false;

	private boolean blnDecrease = false;

	/**
	 * Tick period in ms, so one fade minute is 60000 / 1000 = 60 steps.
	 */
	private final int INCREASE_STEP = 1000;

	public Timer tmrFadeIn;

	private TimerTask tmtFadeIn;

	public SeekBar skbTimeProgress = null;

	public AudioPlayer(Context context) {
		super();
		adm = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The alarm stream is set to its maximum, and resetSystem later sets it back to this same
		// value.
		intVolumeSystem = adm.getStreamMaxVolume(STREAM_TYPE);
		adm.setStreamVolume(STREAM_TYPE, intVolumeSystem, 0);
		setAudioStreamType(STREAM_TYPE);
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	public void stop() throws IllegalStateException{
		super.stop();
		if(tmrFadeIn != null) {
			tmrFadeIn.cancel();
			tmrFadeIn.purge();
		}
		// The gain is zeroed so the next start does not begin at the old volume.
		setVolume(0f, 0f);
	}

	public void setOnErrorListener(OnErrorListener listener) {
		super.setOnErrorListener(listener);
	}

	public void resetSystem() {
		adm.setStreamVolume(STREAM_TYPE, intVolumeSystem, 0);
	}

	public void restartFaded(String strSong, int intLower, int intUpper, int intDuration) {
		intVolumeEndPercent = intUpper;
		if(this.isPlaying()) {
			this.stop();
		}

		if(skbTimeProgress != null) {
			// One seek bar unit per tick, so a 5-minute fade gives a maximum of 300.
			skbTimeProgress.setMax(60 * intDuration);
			skbTimeProgress.setProgress(0);
		}

		intStepIndex	= 0;
		int intLowerTmp	= 0;
		// With a duration of 0, the song plays straight at the upper volume and no timer runs.
		if(intDuration == 0){
			intLowerTmp = intUpper;
			fltVolumeCurrentPercent = intUpper;
		} else {
			intLowerTmp = intLower;
			calculateFadeing(intLowerTmp, intUpper, intDuration);
			resetFadeInTimer();
			// The first tick runs at once on the timer thread, and later ticks follow every
			// INCREASE_STEP ms.
			tmrFadeIn.scheduleAtFixedRate(tmtFadeIn, 0, INCREASE_STEP);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


		try {
			this.reset();
			this.setDataSource(strSong);
			// The gain is set to the start level before prepare; after this, only the ticks change
			// it.
			updateVolume(intLowerTmp);
			this.prepare();
			this.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A song that could not be started ends the fade, so nothing runs as if it played.
		if(!this.isPlaying() && tmrFadeIn != null) {
			stopFadeinTimer();
		}
	}

	public void restartNotFaded(String strSong, int intLower) {
		if(this.isPlaying()) {
			this.stop();
		}

		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			this.reset();
			this.setDataSource(strSong);
			updateVolume(intLower);
			this.prepare();
			this.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void updateVolume(int intFadePercent) {
		if(intFadePercent > 99) intFadePercent = 99;
		// gain = 1 - ln(100-p)/ln(100), so p=0 gives 0, p=50 about 0.15, p=90 gives 0.5, and p=99
		// gives 1. Clamping at 99 keeps ln(0) out.
		float fltVolume = (float)(1 - (Math.log(100-intFadePercent) / Math.log(100)));

		// During speech the computed gain is dropped, not deferred, so the next tick or call is
		// what applies it.
		if(WisdomSpeaker.blnIsSpeaking || AudioPlayer.blnOnWisdomPlaying) {
		} else {
			setVolume(fltVolume,fltVolume);
		}
	}

	public void muteOnSpeaking(int intFadePercent) {
		if(intFadePercent > 99) intFadePercent = 99;
		float fltVolume = (float)(1 - (Math.log(100-intFadePercent) / Math.log(100)));
		setVolume(fltVolume,fltVolume);
	}

	public void calculateFadeing(int lower, int upper, int duration) {
		this.fltVolumeStart = (float)(1 - (Math.log(100-lower) / Math.log(100)));
		this.fltVolumeEnd	= (float)(1 - (Math.log(100-upper) / Math.log(100)));
		// Equal start and end values count as a decrease.
		this.blnDecrease	= (this.fltVolumeStart < this.fltVolumeEnd ? false:true);

		this.fltVolumeCurrentPercent	= lower;
		int intStepCount				= duration * (60000 / INCREASE_STEP);
		// For example, lower 10, upper 70 and duration 2 give 120 steps of (70-10)/120 = 0.5
		// percent.
		this.fltVolumeStepPercent		= Math.abs((float)(lower-upper) / intStepCount);

		updateVolume((int)fltVolumeCurrentPercent);
	}

	public void stopFadeinTimer() {
		// Requires tmrFadeIn to exist. A cancelled Timer cannot be scheduled again, which is why
		// resetFadeInTimer always builds a new one.
		this.tmrFadeIn.cancel();
		this.tmrFadeIn.purge();
	}

	public void resetFadeInTimer() {
		if(tmrFadeIn != null) {
			stopFadeinTimer();
		}

		tmrFadeIn = new Timer();
		tmtFadeIn = new TimerTask() {
			@Override
			public void run() {
				intStepIndex++;

				if(skbTimeProgress != null) {
					skbTimeProgress.setProgress(intStepIndex);
				}

				if(blnDecrease){
					fltVolumeCurrentPercent -= fltVolumeStepPercent;
					// The tick that reaches the target still applies its value through
					// updateVolume below before the timer stops.
					if(fltVolumeCurrentPercent <= intVolumeEndPercent){
						stopFadeinTimer();
					}
				} else {
					fltVolumeCurrentPercent += fltVolumeStepPercent;
					if(fltVolumeCurrentPercent >= intVolumeEndPercent){
						stopFadeinTimer();
					}
				}
				updateVolume((int)fltVolumeCurrentPercent);
			}
		};
	}

	public void onSeekbarChanged(int lower, int upper, int duration) {
		intVolumeEndPercent = upper;
		if(this.isPlaying()) {
			if(duration == 0) {
				updateVolume(upper);
			}else {
				calculateFadeing(lower, upper, duration);
				if(blnDecrease) {
					// The position is rebuilt from the ticks taken so far, so a slider moved
					// mid-fade jumps to where the new fade would be now. For example, lower 10,
					// upper 70, duration 2, after 30 ticks: 10 + 30*0.5 = 25.
					fltVolumeCurrentPercent = lower - (intStepIndex * fltVolumeStepPercent);
				} else {
					fltVolumeCurrentPercent = lower + (intStepIndex * fltVolumeStepPercent);
				}

				// This overrides the start-level gain that calculateFadeing just applied.
				updateVolume((int)fltVolumeCurrentPercent);
			}
		}
	}
}
