/*
 * Plays one sound file on the DTMF stream, tied to a ToggleButton that is unchecked when playback
 * ends or fails. With the full constructor the sound repeats in cycles: startMusic(true) schedules
 * a release task after the wake time. That task stops playback and schedules a snooze task, which
 * after the snooze time starts playback again and schedules the next release. stopMusic releases
 * the player and cancels both timers, which ends the cycle. A path that is not an existing file is
 * replaced by an empty string.
 */
package at.ops.wak.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class WisdomPlayer {
	private MediaPlayer mdp = null;

	private int intVolume = 10;

	private float fltMaxVolume = 0f;

	private float fltVolume = 0f;

	private String strName;

	private long lngSnoozeTime;

	private long lngWakeTime;

	private Timer tmrRelease;

	private Timer tmrSnooze;

	private TimerTask tmtRelease;

	private TimerTask tmtSnooze;

	private AudioManager ado;

	private ToggleButton tgbClicked;

	public WisdomPlayer(Context context, String name, int volume, int wakeTime, int snoozeTime, ToggleButton aButton) {
		tgbClicked		= aButton;
		strName			= checkSongFileExist(name);
		intVolume		= volume;
		// Minutes become milliseconds, so 5 becomes 300000.
		lngWakeTime		= wakeTime * 60000;
		lngSnoozeTime	= snoozeTime * 60000;

		if(mdp == null) {
			this.initPlayer();
			ado = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			fltMaxVolume = ado.getStreamMaxVolume(AudioManager.STREAM_DTMF);
			// Volume is a percent of the DTMF stream's maximum index; a maximum of 15 and volume
			// 40 give 6.
			fltVolume = (fltMaxVolume / 100) * intVolume;
			mdp.setVolume(fltVolume, fltVolume);
			ado.setStreamVolume(AudioManager.STREAM_DTMF, (int)fltVolume, 0);
		}

	}

	/**
	 * Sets no volume and no wake or snooze time, and startMusic(false) uses neither.
	 */
	public WisdomPlayer(Context context, String name, ToggleButton aButton) {
		strName 	= checkSongFileExist(name);
		tgbClicked 	= aButton;
		if(mdp == null) {
			this.initPlayer();
			ado = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	private void initPlayer() {
		mdp = new MediaPlayer();
		// Every player, also one made again for a retry or a snooze, plays on the DTMF stream.
		mdp.setAudioStreamType(AudioManager.STREAM_DTMF);
		mdp.setOnCompletionListener(completionListener);
		mdp.setOnErrorListener(errorListener);
		mdp.setScreenOnWhilePlaying(true);
	}

	public void startMusic(boolean originFile) {
		boolean playerOk = true;
		// A new release timer is built on every start, but its task is scheduled only when
		// originFile is true.
		this.resetReleaseTimer();
		try {
			if(mdp == null) {
				this.initPlayer();
			}
			mdp.reset();
			mdp.setDataSource(strName);
			if(originFile == true) {
				mdp.setVolume(fltVolume, fltVolume);
				tmrRelease.schedule(tmtRelease, lngWakeTime);
			}
			mdp.prepare();
			mdp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			playerOk = false;
		} catch (SecurityException e) {
			e.printStackTrace();
			playerOk = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			playerOk = false;
		} catch (IOException e) {
			e.printStackTrace();
			playerOk = false;
		}

		// After any failure the player is released and rebuilt, and one more attempt is made; a
		// second failure is only logged.
		if(playerOk == false) {
			if(mdp != null) {
				mdp.stop();
				mdp.reset();
				mdp.release();
				mdp = null;
			}

			try {
				if(mdp == null) {
					this.initPlayer();
				}
				mdp.reset();
				mdp.setDataSource(strName);
				if(originFile == true) {
					mdp.setVolume(fltVolume, fltVolume);
					// The first attempt may have scheduled the release task already.
					this.resetReleaseTimer();
					tmrRelease.schedule(tmtRelease, lngWakeTime);
				}
				mdp.prepare();
				mdp.start();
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
	}

	public void stopMusic() {
		if(mdp != null) {
			if(mdp.isPlaying()) {
				mdp.stop();
			}
			mdp.release();

			// With mdp null, the next startMusic builds a fresh player.
			mdp = null;
		}

		if(tmrRelease != null) {
			tmrRelease.cancel();
			tmrRelease.purge();
			tmrRelease = null;
		}

		if(tmrSnooze != null) {
			tmrSnooze.cancel();
			tmrSnooze.purge();
			tmrSnooze = null;
		}
	}

	private void resetReleaseTimer() {
		if(tmrRelease != null) {
			tmrRelease.cancel();
			tmrRelease.purge();
		}

		tmrRelease = new Timer();
		tmtRelease = new TimerTask() {
			@Override
			public void run() {
				// Stops the player and both timers, arms a new snooze timer to replay after
				// lngSnoozeTime, and leaves a fresh, unscheduled release task ready.
				stopMusic();
				resetSnoozeTimer();

				tmrSnooze.schedule(tmtSnooze, lngSnoozeTime);

				resetReleaseTimer();
			}
		};
	}

	private void resetSnoozeTimer() {
		if(tmrSnooze != null) {
			tmrSnooze.cancel();
			tmrSnooze.purge();
		}

		tmrSnooze = new Timer();
		tmtSnooze = new TimerTask() {
			@Override
			public void run() {
				// stopMusic in the release task left mdp null, so a new player is built here.
				initPlayer();
				startMusic(true);

				resetReleaseTimer();

				// startMusic already scheduled a release; this replaces that timer and schedules
				// again, so exactly one release is pending.
				tmrRelease.schedule(tmtRelease, lngWakeTime);

				// The snooze timer running this task is replaced by an unscheduled one, which only
				// the next release schedules.
				resetSnoozeTimer();
			}
		};
	}

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			tgbClicked.setChecked(false);
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			tgbClicked.setChecked(false);
			// Returning false makes MediaPlayer also call the completion listener.
			return false;
		}
	};

	private String checkSongFileExist(String checkFile) {
		File filCheckFile = new File(checkFile);
		// Anything that is not an existing regular file, a directory included, becomes an empty
		// string.
		if(filCheckFile.exists() && filCheckFile.isFile()) {
			return checkFile;
		}

		return "";
	}
}
