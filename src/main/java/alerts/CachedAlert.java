package alerts;

import android.content.Context;
import app.maps.util.MapsUtils;
import java.io.File;
import java.io.IOException;

/**
 * A sound alert that synthesizes speech. This wraps a SoundAlert and only
 * creates the player when synthesis is complete and playback was requested.
 */

class CachedAlert extends Alert {
	
	@Override
	public synchronized void start() {
		// Repeated start calls while synthesis is pending do nothing. On a new alert the request
		// is only recorded, and stop() plays it once synthesis completes. A synthesized alert
		// plays at once, and a finished one notifies its listener again.
		switch(state) {
		case STATE_NEW:
			state = STATE_SUBMITTED;
			break;
			
		case STATE_STOPPED:
			play();
			break;
			
		case STATE_FINISHED:
			finish();
			break;
		}
	}

	@Override
	public synchronized void setVolume(int volume) {
		// The volume is kept so that a player created later in play() gets it.
		this.volume = volume;
		if(player != null) {
			player.setVolume(volume);
		}
	}

	@Override
	public synchronized void setOnFinishedListener(
			FinishedListener listener) {
		// The wrapper clears player and listener once playback ends. play() hands this wrapper to
		// the player, so it must be set before play() runs.
		this.listener = new ClearingListener(this, listener);
	}
	
	/**
	 * Starts playback of the sound alert.
	 */
	
	private synchronized void play() {
		// If the synthesized file cannot be opened, fromFile returns null and the alert finishes
		// without playing.
		player = SoundAlert.fromFile(engine.context, resolveFile(false));
		if(player == null) {
			finish();
		} else {
			player.setOnFinishedListener(listener);
			player.setVolume(volume);
			player.start();
			playCount++;
		}
	}
	
	/**
	 * Returns true if this alert has finished.
	 */
	
	final synchronized boolean isFinished() {
		return state == STATE_FINISHED;
	}
		
	/**
	 * Returns the sound file used for this alert. This method does no
	 * synchronization and assumes that the fileName will not change after
	 * construction.
	 */
	
	File resolveFile(boolean create) {
		File file;
		if(MapsUtils.isCacheDirAvailable()) {
			file = new File(MapsUtils.cacheDir, fileName);
		} else {
			file = new File(engine.context.getFilesDir().getAbsolutePath(),
					fileName);
			// The empty file is created up front, private to the app (the targeted SDK refuses
			// world-writeable files), before its path is handed to the synthesizer. If that fails, the error is ignored and the path is still
			// returned.
			if(create) {
				try {
					engine.context.openFileOutput(fileName,
							Context.MODE_PRIVATE).close();
				} catch(IOException err) {
					// Eat it.
				}
			}
		}
		return file;
	}
	
	/**
	 * Returns the text represented by this alert.
	 */
	
	String getText() {
		return text;
	}
	
	/**
	 * Returns the file name for this alert.
	 */
	
	String getFileName() {
		return fileName;
	}
	
	/**
	 * Called when speech synthesis completes. Starts playback if it was
	 * already requested.
	 */
	
	synchronized void stop() {
		// Synthesis completing while start is pending plays at once. A new alert is only marked
		// synthesized and waits for start. Other states are left as they are.
		if(state == STATE_SUBMITTED) {
			play();
			state = STATE_STOPPED;
		} else if(state == STATE_NEW) {
			state = STATE_STOPPED;
		}
	}
	
	/**
	 * Forces this alert to finish.
	 */
	
	synchronized void finish() {
		state = STATE_FINISHED;
		if(listener != null) {
			listener.onFinished(this);
		}
	}
	
	/**
	 * Marks this alert as finished even if it wasn't really played. The
	 * listener is only notified if no playback is in progress. This is used
	 * when the alert is evicted from the cache.
	 */
	
	synchronized void finishSilently() {
		state = STATE_FINISHED;
		// While a player exists, the listener is notified when playback ends instead, so skipping
		// it here avoids a second notification.
		if(listener != null && player == null) {
			listener.onFinished(this);
		}
	}
	
	/**
	 * Creates a media alert that synthesizes speech.
	 * 
	 * @param engine the engine controlling speech synthesis, the file cache
	 * and the audio playback queue.
	 * @param text the text that will be synthesized
	 * @param fileName the name of the sound file that will be created
	 */
	
	public CachedAlert(TtsAlertProvider engine, String text, String fileName) {
		this.engine = engine;
		this.text = text;
		this.fileName = fileName;
		// Every alert begins unsynthesized and not started.
		state = STATE_NEW;
	}
	
	/**
	 * How much to change playback volume. Applied when playback begins.
	 */

	private int volume;
	
	/**
	 * Counts the number of times playback has started.
	 */
	
	private int playCount;
	
	/**
	 * States of alert playback. The only valid values are:
	 * 
	 * STATE_NEW: neither started nor synthesized yet.<br />
	 * STATE_SUBMITTED: start was called, synthesis not complete yet.
	 * STATE_STOPPED: synthesis complete.
	 * STATE_FINISHED: alert finished.
	 */
	
	private int state;
	private final static int STATE_NEW = 1;
	private final static int STATE_SUBMITTED = 2;
	private final static int STATE_STOPPED = 3;
	private final static int STATE_FINISHED = 4;
	
	private final String text;
	private final String fileName;
	Alert player;
	FinishedListener listener;
	final TtsAlertProvider engine;
}
