/*
 * Vibrates the device for 500 milliseconds when started, then reports completion through the
 * optional finished listener; volume changes have no effect.
 */
package alerts;

import android.os.Vibrator;

/**
 * An alert that vibrates.
 */

public class VibrationAlert extends Alert {

	@Override
	public void start() {
		vibrator.vibrate(500);
		// The listener is called right after vibration is requested; with no listener set, start
		// only vibrates.
		if(finishedListener != null) {
			finishedListener.onFinished(this);
		}
	}

	@Override
	public void setVolume(int volume) {
		// Ignored.
	}

	@Override
	public void setOnFinishedListener(FinishedListener listener) {
		this.finishedListener = listener;
	}

	public VibrationAlert(Vibrator vibrator) {
		this.vibrator = vibrator;
	}
	
	private FinishedListener finishedListener;
	private final Vibrator vibrator;
}
