package alerts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.maps.util.MapsUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * An alert that plays from an android media player.
 */

public class SoundAlert extends Alert {
	
	/**
	 * Creates a sound alert that uses a static sound file in a raw resource.
	 */
	
	public static Alert fromResource(Context context, int id) {
		AssetFileDescriptor descriptor
				= context.getResources().openRawResourceFd(id);
		// A null descriptor yields null instead of an alert.
		if(descriptor == null) {
			return null;
		} else {
			MediaPlayer player = new MediaPlayer();
			// Uses the same stream that start solos.
			player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			try {
				player.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				// MediaPlayer lets the caller close the descriptor once setDataSource returns.
				descriptor.close();
				player.prepare();
				return new SoundAlert(context, player);
			} catch(IllegalArgumentException err) {
				MapsUtils.logError("Error loading sound file from resource",
						err);
			} catch(IllegalStateException err) {
				MapsUtils.logError("Error loading sound file from resource",
						err);
			} catch(IOException err) {
				MapsUtils.logError("Error loading sound file from resource",
						err);
			}
			// Every load failure is logged and gives null, so callers must handle null.
			return null;
		}
	}
	
	/**
	 * Creates an alert that plays a sound file. This assumes that the file
	 * already exists and is not locked by the Android TTS engine.
	 */
	
	public static Alert fromFile(Context context, File file) {
		MediaPlayer player = null;
		FileInputStream stream = null;
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			stream = new FileInputStream(file);
			player.setDataSource(stream.getFD());
			player.prepare();
			// Closing after setDataSource and prepare leaves the player's data intact.
			stream.close();
			return new SoundAlert(context, player);
		} catch(IOException err) {
			MapsUtils.logError("Exception creating MediaAlert from file", err);
			if(stream != null) {
				try {
					stream.close();
				} catch(IOException closeErr) {
					MapsUtils.logError("Exception closing sound file", closeErr);
				}
			}
			if(player != null) {
				player.release();
			}
			return null;
		}
	}
	
	/**
	 * Releases the player and clears the registered listener, which is
	 * returned. This gets called after playback finishes.
	 */
	
	final synchronized FinishedListener releasePlayer() {
		// Must run at most once, while the player is still set.
		player.stop();
		player.release();
		player = null;
		// Undoes the solo applied in start.
		audioManager.setStreamSolo(AudioManager.STREAM_SYSTEM, false);
		FinishedListener listener = finishedListener;
		// Cleared so the listener is handed out only once.
		finishedListener = null;
		return listener;
	}

	@Override
	public synchronized void start() {
		// Once released, start only notifies the listener, with no sound.
		if(player == null) {
			if(finishedListener != null) {
				finishedListener.onFinished(this);
			}
		} else {
			player.setVolume(volume, volume);
			// Other streams are muted during playback until releasePlayer lifts the solo.
			audioManager.setStreamSolo(AudioManager.STREAM_SYSTEM, true);
			player.start();
			// The timer first sleeps the whole duration, then polls.
			new PlaybackTimer(this, player.getDuration()).start();
		}
	}
	
	@Override
	public synchronized void setVolume(int volume) {
		// Worked values: 1 gives 2/128 = 0.015625, 3 gives 8/128 = 0.0625, and 7 or more gives
		// 1.0. Zero or negative is silent.
		if(volume <= 0) {
			this.volume = 0f;
		} else {
			
			// Each volume step doubles the level, up to full volume.
			
			volume = 1 << Math.min(STREAM_BIT_COUNT, volume);
			this.volume = ((float) volume) / ((float) (1 << STREAM_BIT_COUNT));
		}
		// When not playing, the level is applied at the next start.
		if(player != null && player.isPlaying()) {
			player.setVolume(this.volume, this.volume);
		}
	}

	@Override
	public synchronized void setOnFinishedListener(FinishedListener listener) {
		finishedListener = listener;
	}
	
	SoundAlert(Context context, MediaPlayer player) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.player = player;
	}
	
	private float volume;
	private volatile FinishedListener finishedListener;
	private final static int STREAM_BIT_COUNT = 7;
	private final AudioManager audioManager;
	MediaPlayer player;
}
