package alerts;

import app.dataservice.LoggingThread;

/**
 * This class waits for a playing alert to complete. The player can be stopped
 * with Thread.interrupt.
 */

class PlaybackTimer extends LoggingThread {
	
	PlaybackTimer(SoundAlert player, int delay) {
		super("MediaAlert.Timer");
		this.player = player;
		this.delay = delay;
	}
	
	@Override
	public void execute() {
		try {
			while(player.player.isPlaying()) {
				// The first wait is the full duration; after that, playback is polled every 100
				// ms.
				sleep(delay);
				delay = 100;
			}
		} catch(java.lang.InterruptedException err) {
			// Eat it.
		}
		// Interruption only ends the wait early. The player is still released and the listener
		// told once.
		FinishedListener listener = player.releasePlayer();
		if(listener != null) {
			listener.onFinished(player);
		}
	}
	
	private int delay;
	final SoundAlert player;
}
