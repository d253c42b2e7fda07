package alerts;

import android.content.Context;
import android.os.Vibrator;

/**
 * Alert provider that provides a vibration alert for every cue.
 */

public class VibrationAlertProvider implements AlertProvider {

	@Override
	public Alert create(SpokenText message, int cue) {
		// Message and cue are ignored. Each call returns a new alert sharing the one vibrator.
		return new VibrationAlert(vibrator);
	}

	@Override
	public void stop() {
		// Ignored.
	}
	
	public VibrationAlertProvider(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	private final Vibrator vibrator;
}
