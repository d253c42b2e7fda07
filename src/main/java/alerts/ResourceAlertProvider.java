package alerts;

import android.content.Context;

/**
 * Provides alerts from static resources. This may be used as a fall-back for
 * a TTS provider that lacks the correct language for speech. It will always
 * provide the same sound, regardless of the speech alert's text.
 */

public class ResourceAlertProvider implements AlertProvider {
	
	/**
	 * Creates an alert from a static raw resource for the given cue, or
	 * returns null if the cue has no sound.
	 */
	
	public static Alert createForResource(Context context, int cue) {
		Alert alert = null;
		// Only cues 0, 1 and 4 have sounds; any other cue yields null.
		switch(cue) {
		
		// Raw sound resources for the supported cues
		case 0:
			// This may be null if the resource cannot be loaded.
			alert = SoundAlert.fromResource(context, 2131099651);
			break;
			
		case 1:
			alert = SoundAlert.fromResource(context, 2131099648);
			break;
			
		case 4:
			alert = SoundAlert.fromResource(context, 2131099649);
			break;
		}
		return alert;	
	}
	
	@Override
	public Alert create(SpokenText message, int cue) {
		// The message is ignored, so every text with the same cue gets the same sound.
		return createForResource(context, cue);
	}

	@Override
	public void stop() {
		// Ignore.
	}
	
	/**
	 * release is not part of AlertProvider.
	 */
	public void release() {
		// Ignore.
	}
	
	public ResourceAlertProvider(Context context) {
		this.context = context;
	}
	
	private final Context context;
}
