package alerts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import app.dataservice.LruCache;
import app.maps.util.MapsUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * This is an engine for playing text to speech through the speaker.
 * 
 * Before the alert engine will work, init must be called to initialize the
 * underlying TextToSpeech engine. Synthesis and playback will immediately stop
 * if the shutdown method is called.
 * 
 * This engine adds support for Speech Synthesis Markup Language (SSML) tags.
 * These can be used to indicate pronunciation of words like "m.p.h." or to
 * insert literal characters into the spoken text.
 * 
 * Text containing tags is wrapped in a speak element. Text enclosed in double
 * braces - {{ ph }} - is converted into a phoneme element whose characters
 * are written as character references.
 */

public class TtsAlertProvider implements AlertProvider {
	
	/**
	 * Cache of alerts keyed by their spoken text.
	 */
	
	private final LruCache cache
			= new AlertCache(this, 6);
	
	/**
	 * Pool of file names available for synthesis. Names are reused so that
	 * synthesized files don't accumulate.
	 */
	
	final ArrayList<String> fileNames = new ArrayList<String>(7);
	
	/**
	 * The link to android's TTS engine. This is set at some unspecified time
	 * after the constructor returns.
	 */
	
	private TextToSpeech tts;
	
	/**
	 * Queue of alerts waiting for speech synthesis. Access must synchronize
	 * on this provider.
	 */
	
	private final LinkedList<CachedAlert> queue
			= new LinkedList<CachedAlert>();

	/**
	 * Indicates that TTS has finished initializing.
	 */
	
	private volatile boolean ready;
	
	/**
	 * True if this device supports speech in the user's language. If this is
	 * false, the provider falls back to resource sounds.
	 */
	
	private volatile boolean languageAvailable;
	
	/** Handles completion of synthesis for the given utterance id. */
	
	final synchronized void onUtteranceDone(String fileName) {
		/*
		 * Queue contains CachedAlerts waiting for synthesis. The alert that
		 * references the specified file should be the head of the queue;
		 * any alerts before it are finished.
		 */
		
		CachedAlert alert = null;
		// Alerts ahead of the matching file never had their completion reported, so they are
		// finished and dropped. If nothing matches, the queue empties and synthesis stops.
		while(alert == null && queue.size() > 0) {
			CachedAlert current = queue.removeFirst();
			if(current.getFileName().equals(fileName)) {
				alert = current;
			} else {
				current.finish();
			}
		}
		
		if(alert != null) {
			// Marks synthesis done and plays the alert if start was already requested.
			alert.stop();
			// Only the head is ever being synthesized, so the next one begins here.
			speakNext();
		}
	}

	/** Sends the next alert to the synthesizer. */
	
	private synchronized void speakNext() {
		if(queue.size() == 0) {
			return;
		}
		
		// Use the file name as the utterance ID. This allows us to match the
		// dequeued alert with the one at the head of the queue when the event
		// handler is invoked.
		
		CachedAlert next = queue.getFirst();
		String fileName = next.getFileName();
		HashMap<String, String> params = new HashMap<String, String>();
		// The file name serves as the utterance id, which onUtteranceDone matches against the
		// queue head.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, fileName);
		if(tts.synthesizeToFile(next.getText(), params,
				next.resolveFile(true).getAbsolutePath()) != TextToSpeech.SUCCESS) {
			queue.removeFirst();
			next.finish();
			speakNext();
		}
	}
	
	synchronized void handleInit(int status, ReadyListener callback) {
		MapsUtils.logNavigation("Android TTS initialized: version " + status);
		int language = tts.setLanguage(Locale.getDefault());
		boolean languageAvailable = language != TextToSpeech.LANG_MISSING_DATA
				&& language != TextToSpeech.LANG_NOT_SUPPORTED;
		// Without the completion listener, no synthesized alert would ever play, so the provider
		// falls back to resource sounds.
		this.languageAvailable = tts.setOnUtteranceCompletedListener(
				new UtteranceListener(this)) != TextToSpeech.SUCCESS
				? false : languageAvailable;
		// Set after languageAvailable, so create never sees ready with a stale language flag.
		ready = true;
		if(callback != null) {
			callback.onReady(language == TextToSpeech.LANG_MISSING_DATA);
		}
	}
	
	private synchronized void enqueue(CachedAlert cached) {
		queue.add(cached);
		// Synthesis is started only when the queue was empty; otherwise the current utterance's
		// completion starts the next one.
		if(queue.size() == 1) {
			speakNext();
		}
	}
	
	/**
	 * Converts raw text with embedded SSML tags into an SSML string. Text
	 * enclosed in braces - {{ ssml }} - is converted into SSML literals.
	 */
	
	static String toSsml(String text) {
		
		// Some voices seem to ignore dashes and slashes. In particular, the
		// p in m.p.h. is sometimes skipped.
		
		text = spaceOutsideTags(text);
		
		// Convert SSML quasi-literals - delimited by {{ }}
		
		int prefix = "{{".length();
		int postfix = "}}".length();
		int subscript = text.indexOf("{{");
		// Text with no "{{" and without both "<" and ">" is returned without a speak wrapper.
		if(subscript < 0 && (!text.contains("<") || !text.contains(">"))) {
			
			// No tags and no markup to convert, so return the text unchanged.
			
			return text;
		}
		// Example: "turn {{ab}} now" becomes "<speak>turn <phoneme ph=\"&#97;&#98;\"/>
		// now</speak>".
		StringBuilder builder = new StringBuilder("<speak>");
		int start = text.indexOf("{{");
		int end = 0;
		while(start >= 0) {
			builder.append(text, end, start);
			end = text.indexOf("}}", start + prefix);
			// An unmatched "{{" leaves end negative, so the text is returned without the speak
			// wrapper, even if earlier pairs were converted.
			if(end < 0) {
				break;
			}
			builder.append("<phoneme ph=\"");
			appendCharRefs(text, start + prefix, end, builder);
			builder.append("\"/>");
			end += postfix;
			start = text.indexOf("{{", end);
		}
		if(end >= 0) {
			builder.append(text, end, text.length());
			builder.append("</speak>");
			text = builder.toString();
		}
		return text;
	}
	
	private static String spaceOutsideTags(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		boolean inTag = false;
		for(int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if(c == '<') {
				inTag = text.indexOf('>', i) > i;
			} else if(c == '>') {
				inTag = false;
			}
			builder.append(!inTag && (c == '/' || c == '-') ? ' ' : c);
		}
		return builder.toString();
	}
	
	private static void appendCharRefs(String text, int start, int end,
			StringBuilder builder) {
		while(start < end) {
			builder.append("&#");
			// Each UTF-16 unit becomes a decimal reference, for example 'a' becomes "&#97;". A
			// surrogate pair gives two references.
			builder.append(Integer.toString(text.charAt(start)));
			builder.append(';');
			++start;
		}
	}
	
	/**
	 * Returns an alert for the given text. An unfinished cached alert for the
	 * same text is reused; otherwise a new alert is created and queued for
	 * synthesis.
	 * 
	 * Returns null if the underlying TTS service is not ready, and a resource
	 * alert if the user's language is not available.
	 */

	@Override
	public synchronized Alert create(SpokenText message, int cue) {
		if(!ready) {
			return null;
		} else if(!languageAvailable) {
			return ResourceAlertProvider.createForResource(context, cue);
		} else {
			// An unfinished alert for the same text is reused. A finished one is replaced under
			// the same key.
			CachedAlert alert = (CachedAlert) cache.get(message);
			if(alert != null && !alert.isFinished()) {
				return alert;
			} else {
				String ssml = toSsml(message.getText());
				CachedAlert cached = new CachedAlert(this, ssml,
						fileNames.remove(fileNames.size() - 1));
				cache.put(message, cached);
				enqueue(cached);
				return cached;
			}
		}
	}
	
	/**
	 * Stops synthesis and finishes all queued alerts.
	 */
	
	@Override
	public synchronized void stop() {
		// The TTS engine is left alone if nothing is queued or the resource fallback is in use.
		if(ready && languageAvailable && queue.size() > 0) {
			tts.stop();
			Iterator<CachedAlert> alerts = queue.iterator();
			while(alerts.hasNext()) {
				// This includes the alert being synthesized. A later completion callback finds an
				// empty queue and does nothing.
				alerts.next().finish();
			}
			queue.clear();
		}
	}
	
	TextToSpeech createTts(TextToSpeech.OnInitListener callback) {
		return new TextToSpeech(context, callback);
	}
	
	/**
	 * Initializes the connection to the underlying TTS service. This method
	 * may take an arbitrary amount of time to complete.
	 * 
	 * @param callback optional callback to notify when initialization
	 * completes.
	 */

	public void init(ReadyListener callback) {
		synchronized(this) {
			// Assigning under the lock makes the synchronized handleInit wait until tts is set,
			// even if initialization reports back at once.
			tts = createTts(new TtsInitAdapter(this, callback));
		}
	}
	
	/**
	 * Shuts down this provider. This directs Android to reclaim any
	 * process-wide resources associated with speech synthesis.
	 */
	
	public void shutdown() {
		// Does nothing if init was never called.
		if(tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}
	
	/**
	 * Creates a new speech alert provider for the given context.
	 * 
	 * @param context the context that is speaking
	 */
	
	public TtsAlertProvider(Context context) {
		this.context = context;
		// Seven names, indices 0 to 6.
		for(int i = 0; i <= 6; ++i) {
			fileNames.add("._speech_nav_" + i + ".wav");
		}
	}
	
	final Context context;
}
