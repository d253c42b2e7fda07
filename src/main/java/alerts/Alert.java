package alerts;

import navigation2.GuidanceStep;

/**
 * A piece of audio that alerts the driver to some event.
 */

public abstract class Alert {
	
	/**
	 * Starts playing the sound represented by this alert. Typically speech
	 * for text to speech, and a beep for other alerts.
	 */
	
	public abstract void start();
	
	/**
	 * Changes the volume of this alert. The actual meaning of this is up to
	 * the client.
	 */
	
	public abstract void setVolume(int volume);
	
	/**
	 * Sets the method to call when this sound has finished speaking.
	 */
	
	public abstract void setOnFinishedListener(FinishedListener listener);
	
	/** The task for which this is an alert; may be null. */
	
	private GuidanceStep tag;
	
	/**
	 * The tag is only carried for clients; playback never reads it.
	 */
	public void setTag(GuidanceStep step) {
		this.tag = step;
	}
	
	/**
	 * Null unless setTag was called.
	 */
	public GuidanceStep getTag() {
		return tag;
	}
}
