package alerts;

import android.speech.tts.TextToSpeech;

/**
 * Adapter for the TextToSpeech callback interface. Forwards utterance
 * completion to its engine.
 */

class UtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {
	
	@Override
	public void onUtteranceCompleted(String name) {
		// The name is the utterance id, which speakNext sets to the file name.
		engine.onUtteranceDone(name);
	}
	
	UtteranceListener(TtsAlertProvider engine) {
		this.engine = engine;
	}
	
	final TtsAlertProvider engine;
}
