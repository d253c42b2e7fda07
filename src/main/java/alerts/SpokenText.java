package alerts;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import navigation2.StepText;

/**
 * Contains the text of a spoken string. The text covered by StepText spans is
 * replaced with the spans' own text.
 */

public class SpokenText {
	
	public SpokenText(CharSequence text) {
		// A Spanned is flattened, a String is kept as is, and other sequences use toString. A null
		// argument throws NullPointerException.
		if(text instanceof Spanned) {
			this.text = flattenSpans((Spanned) text);
		} else if(text instanceof String) {
			this.text = (String) text;
		} else {
			this.text = text.toString();
		}
	}
	
	/**
	 * Creates a SpokenText from a String. This method performs no
	 * transformations.
	 */
	
	public SpokenText(String text) {
		this.text = text;
	}
	
	/**
	 * Flattens a Spanned to the spoken text and returns it as a String.
	 */
	
	private static String flattenSpans(Spanned text) {
		// Working on a copy leaves the caller's text unchanged.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Object[] replacements = builder.getSpans(0, text.length(),
				StepText.class);
		for(int i = 0; i < replacements.length; ++i) {
			StepText current = (StepText) replacements[i];
			// Positions are read from the builder at each step, because earlier replacements shift
			// the spans after them.
			builder.replace(builder.getSpanStart(current),
					builder.getSpanEnd(current),
					current.getDisplayText());
		}
		return builder.toString();
	}
	
	/**
	 * Returns the text of this alert. This may contain SSML markup.
	 */
	
	public String getText() {
		return text;
		
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this) {
			return true;
		} else if(o instanceof SpokenText) {
			SpokenText ss = (SpokenText) o;
			// Equality rests on the text alone, so the same speech maps to the same cache entry.
			return ss.text.equals(text);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return text.hashCode();
	}

	private final String text;
}
