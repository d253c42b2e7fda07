package alerts;

import android.speech.tts.TextToSpeech;

/**
 * Adapter for the TextToSpeech OnInitListener that forwards initialization
 * to the alert engine.
 */

final class TtsInitAdapter implements TextToSpeech.OnInitListener {
	
	@Override
	public void onInit(int status) {
		// Passes the callback given to init, so handleInit can report readiness to it.
		engine.handleInit(status, callback);
	}
	
	TtsInitAdapter(TtsAlertProvider engine, ReadyListener callback) {
		this.engine = engine;
		this.callback = callback;
	}
	
	final TtsAlertProvider engine;
	final ReadyListener callback;
}
