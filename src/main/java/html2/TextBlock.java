/*
 * Lays out and paints one run of HTML text, wrapping it into lines whose break points may lie in
 * later sibling TextBlocks. layout asks measure for the next break, and measure and scanWidth walk
 * the characters, summing glyph widths and recording WordBreak opportunities. When this text runs
 * out they continue into the parent's following TextBlock. The resulting lines are kept in
 * segments as triples that paintContent draws, highlighting them while the node is active.
 * Positions past this text's length, and the sentinels Integer.MIN_VALUE and Integer.MAX_VALUE,
 * carry break information between blocks.
 */
package html2;

import app.text.Canvas2;
import app.text.Font;
import css.RenderContext;
import text.WordBreak;
import app.ui.Widget;

public class TextBlock extends Widget {

	HtmlNode node;
	String text;

	/** The actual line breaks inside this piece of text.  Format: <tt>start_char, num_char, xOffset</tt> */
	short segments[];

	/**
	 * Vertical space above the first line, set in layout from state.adjustRight.
	 */
	private int leading;
	/**
	 * Extra space after the first line and before the last line; paintContent and the debug
	 * outline insert both at the same points.
	 */
	private int gapAfterFirst, gapAfterLast;
	private boolean focused;
	
	/**
	 * focused fixes isFocusable for the block's lifetime, and a focused block that already holds
	 * focus invalidates its node at once.
	 */
	public TextBlock(HtmlNode node, String text, boolean focused) {
		this.node = node;
		this.text = text;
		this.focused = focused;
		
		if (focused && hasFocus())
			node.invalidate();
	}

	/**
	 * Returns a break position in this text's coordinates. That is the last break opportunity once
	 * the summed width exceeds maxWidth, the index just after a newline, or Integer.MAX_VALUE when
	 * all remaining text here and in following blocks fits. An opportunity of MAX_VALUE means none
	 * has been seen yet, so overflow keeps scanning; an initial MIN_VALUE is returned if overflow
	 * comes before any opportunity.
	 */
	private final int scanWidth(BaseElement parent, int i, char lastCh, int cursor, int currentWidth, int lastBreakOpportunity, int maxWidth) {

		// declare the stuff locally for speed
		int cachedCharWidths[] = node.getContext().getCharWidths();
		Font aFont = getFont();
		char ch;
		int len = text.length();

		// A newline consumed as ch ends the loop at the next check, so the returned cursor points
		// just past it.
		while (lastCh != '\n') {

			// once the line overflows, break at the last break opportunity
			if (currentWidth > maxWidth && lastBreakOpportunity != Integer.MAX_VALUE)
				return lastBreakOpportunity;

			// iterate to a pair of chars
			if (cursor < len) {
				ch = text.charAt(cursor);
			} else {
				// continue scanning in the following text block
				TextBlock nextBlock = nextTextBlock(parent, i);
				if (nextBlock == null) {
					if (currentWidth <= maxWidth)
						return Integer.MAX_VALUE;

					return lastBreakOpportunity;
				}

				// Cursors and a real break opportunity are moved into the next block's coordinates
				// by subtracting len and moved back by adding it, while sentinels pass unchanged;
				// with len 5, a break at 3 in the next block comes back as 8.
				cursor =
					nextBlock.scanWidth(
						parent,
						i + 1,
						lastCh,
						cursor - len,
						currentWidth,
						(lastBreakOpportunity == Integer.MIN_VALUE || lastBreakOpportunity == Integer.MAX_VALUE) ? lastBreakOpportunity : lastBreakOpportunity - len,
						maxWidth);

				if (Integer.MIN_VALUE < cursor && cursor < Integer.MAX_VALUE)
					cursor += len;
				return cursor;
			}

			// check to see if there is a break opportunity between these two chars
			// and if so mark it as such
			if (WordBreak.canBreakBetween(lastCh, ch))
				lastBreakOpportunity = cursor;

			++cursor;
			// Characters covered by the context's cached width table use it, and all others ask
			// the font.
			currentWidth += (ch < cachedCharWidths.length ? cachedCharWidths[ch] : aFont.charWidth(ch));
			lastCh = ch;
		}
		return cursor;
	}

	public int lineCount() {
		// A block without segments occupies a single line.
		return segments == null ? 1 : segments.length / 3;
	}

	/**
	 * Returns the last break found minus len, which places it in the following block's
	 * coordinates. With firstCursor -1 the first break is measured from 0. A MIN_VALUE result is
	 * clamped to 0, which emits an empty first segment so the text begins on the next line.
	 */
	public int layout(int child, LineState state, int firstCursor, int lineCount, int lineBreakCount) {

		leading = gapAfterFirst = gapAfterLast = 0;

		BaseElement parent = (BaseElement) getParent();
		Font f = getFont();
		
		int availWidth = getWidth();

		int uniformDescent = f.getHeight();
		int lastLineLength = state.measure(uniformDescent);
		int nextCursor = firstCursor == -1 ? Math.max(0, measure(parent, child, 0, lastLineLength, lastLineLength == availWidth)) : firstCursor;
		int len = text.length();

		// A break inside this text or at its end needs the multi-line path, while a break beyond
		// len keeps the whole text on the current line.
		if (nextCursor <= len) {

			StringBuffer segmentCache = new StringBuffer();
			int lineLength = Math.max(state.getMinWidth(), uniformDescent);
			int lineWidth;
			int followingCursor;
			state.setMinWidth(lineLength);

			// lineLength starts as the taller of the line's minimum height and the font height,
			// and the difference is split into leading above the text and gapAfterFirst below the
			// first line.
			leading = state.adjustRight(lineLength - uniformDescent);
			gapAfterFirst = lineLength - uniformDescent - leading;
			int lastCursor = 0;
			
			for (;;) {
				// a trailing blank is left out of the segment
				int segmentEnd = nextCursor > lastCursor && text.charAt(nextCursor - 1) <= ' ' ? nextCursor - 1 : nextCursor;
				
				// Each line appends start, length and x offset as chars that are later copied to
				// shorts, so a negative offset such as -3 round-trips through char 65533 back to
				// -3; positions must stay within 16 bits.
				segmentCache.append((char) lastCursor);
				segmentCache.append((char) (segmentEnd - lastCursor));

				lineWidth = Math.min(f.substringWidth(text, lastCursor, segmentEnd - lastCursor), availWidth);
				
				// Pending line offsets from the parent are applied at most once per layout, when
				// the two counts differ.
				if (lineCount != lineBreakCount) {
					((BaseElement) getParent()).applyLineOffset(lineCount, lineBreakCount, state);
					lineCount = lineBreakCount;
				}
				
				state.layout(lineWidth, uniformDescent, state.getMinWidth(), 0);

				int plainOffset = state.getOffset();
				segmentCache.append((char) (state.adjustLeft(lastLineLength - lineWidth) + plainOffset));
				state.consume(state.getMinWidth());
				
				lastLineLength = state.measure(uniformDescent);
				// Taking the max keeps the cursor from moving backwards when measure reports
				// MIN_VALUE for an overflowing line.
				followingCursor = Math.max(nextCursor, measure(parent, child, nextCursor, lastLineLength, lastLineLength == availWidth));

				lineLength += uniformDescent;
				
				if (followingCursor > len)
					break;
				
				lastCursor = nextCursor;
				nextCursor = followingCursor;
			}

			// The break lies past len in a following block, so the text from nextCursor to the end
			// forms the last line, untrimmed.
			segmentCache.append((char) nextCursor);
			segmentCache.append((char) (text.length() - nextCursor));

			state.layout(Math.min(f.substringWidth(text, nextCursor, text.length() - nextCursor), state.measure(uniformDescent)), uniformDescent, 0, 0);
			segmentCache.append((char) state.getOffset());

			segments = new short[segmentCache.length()];
			for (int i = 0; i < segments.length; i++)
				segments[i] = (short) segmentCache.charAt(i);

			setHeight(lineLength);
			return followingCursor - len;
		}

		// the whole text stays on the current line
		int lineWidth = Math.min(f.stringWidth(text), availWidth);
		state.layout(lineWidth, uniformDescent, 0, 0);
		segments = null;
		
		setX(getX() + state.getOffset());
		setWidth(lineWidth);
		setHeight(uniformDescent);
		return nextCursor - len;
	}

	/**
	 * The first character's width seeds the sum, and no break is considered before it. A maxWidth
	 * of true, used when the remaining line width equals the block's width, starts with MAX_VALUE
	 * so an overflowing word is kept up to its first opportunity. A value of false starts with
	 * MIN_VALUE.
	 */
	final int measure(BaseElement parent, int child, int firstCursor, int lastLineLength, boolean maxWidth) {
		int cursor= firstCursor;
		char ch;
		int len = text.length();

		// iterate to a pair of chars
		if (cursor < len) {
			ch = text.charAt(cursor++);
			return scanWidth(parent, child, ch, cursor, getFont().charWidth(ch), maxWidth ? Integer.MAX_VALUE : Integer.MIN_VALUE, lastLineLength);
		}
		
		// continue measuring in the following text block
		TextBlock nextBlock = nextTextBlock(parent, child);
		if (nextBlock == null)
			return Integer.MAX_VALUE;

		cursor = nextBlock.measure(parent, child + 1, cursor - len, lastLineLength, maxWidth);
		if (cursor > Integer.MIN_VALUE && cursor < Integer.MAX_VALUE)
			cursor += len;
		return cursor;
	}

	/**
	 * Only an immediately following TextBlock continues a measurement; any other widget, or the
	 * end of the parent's nodes, stops it.
	 */
	TextBlock nextTextBlock(BaseElement parent, int child) {
		return child + 1 >= parent.nodes.size() ? null : (parent.nodes.elementAt(child + 1) instanceof TextBlock ? (TextBlock) parent.nodes.elementAt(child + 1) : null);
	}

	/**
	 * segments must be non-null here; the height grows by the gap inserted before the last line,
	 * and that line's x offset shifts by gapWidth.
	 */
	public void resizeLine(int gapWidth, int lineWidth, LineState state) {
		gapAfterLast = state.adjustRight(lineWidth - getFont().getHeight());
		setHeight(getHeight() + gapAfterLast);
		segments[segments.length - 1] += gapWidth;
	}

	/**
	 * Only focusable blocks invalidate their node on important changes, while the root is
	 * refreshed in every case.
	 */
	@Override
	protected void onStateChanged(boolean important) {
		// invalidate me
		if (isFocusable() && important)
			node.invalidate();
		
		// reset me
		getRoot().refresh();
	}
	
	public Font getFont() {
		return node.getContext().font();
	}

	/**
	 * A block holding focus whose node is not yet active invalidates it, and the highlight is
	 * drawn only while the node reports active.
	 */
	@Override
	public void paintContent(Canvas2 canvas, int x, int y) {
		RenderContext context = node.getContext();
		Font font = context.font();
		int color = context.color(4);

		if (hasFocus() && !node.isActive())
			node.invalidate();
		
		boolean showFocus = node.isActive();
		
		if (segments == null) {

			if (showFocus) {
				canvas.setColor(0xffb5d5f9);
				canvas.fillRect(x, y, font.stringWidth(text), font.getHeight());
			}

			canvas.setColor(color);
			font.drawString(canvas, text, x, y);
		} else {
			
			// declare the stuff locally for speed
			short segmentBase, segmentLength;
			int lineY = y + leading;
			
			int ty = canvas.getClipY();
			int ch = canvas.getClipHeight();
			int h = font.getHeight();

			for (int i = 0; i < segments.length; i += 3, lineY += h) {
				
				// Lines outside the vertical clip are skipped but still advance lineY.
				if (ty < lineY + h && lineY < ty + ch) {
					segmentBase = segments[i];
					segmentLength = segments[i + 1];
					
					if (showFocus) {
						canvas.setColor(0xffb5d5f9);
						canvas.fillRect(segments[i + 2] + x, lineY, font.substringWidth(text, segmentBase, segmentLength), font.getHeight());
					}
	
					canvas.setColor(color);
					font.drawSubstring(canvas, text, segmentBase, segmentLength, x + segments[i + 2], lineY);
				}
				// With three lines segments has 9 entries, so gapAfterFirst is added after i=0 and
				// gapAfterLast after i=3, before the last line; with two lines both gaps are added
				// after i=0.
				if (i == 0)
					lineY += gapAfterFirst;
				if (i == segments.length - 6)
					lineY += gapAfterLast;
			}
		}

		// The debug outline marks the bounds, the leading and both gaps using the same offsets as
		// the text.
		if (HtmlPage.debugElement == this) {
			canvas.setColor(0x00ff00);
			canvas.drawRect(x, y, getWidth() - 1, getHeight() - 1);
			
			int l = lineCount();
			if (l > 1) {
				int descent = font.getHeight();
				canvas.setColor(0xff0000);
				canvas.drawLine(x, y, x, y + leading);
				int lineY = y + leading;
					
				for (int i = 0; i < segments.length; i += 3) {
					canvas.setColor(0xFF);
					canvas.drawRect(segments[i + 2] + x, lineY, font.substringWidth(text, segments[i], segments[i + 1]), descent - 1);
					lineY += descent;
					
					if (i == 0) {
						canvas.setColor(0xff0000);
						canvas.drawLine(x + 2, lineY, x + 2, lineY + gapAfterFirst);
						lineY += gapAfterFirst;
					}
					if (i == segments.length - 6) {
						canvas.setColor(0xff0000);
						canvas.drawLine(x + 4, lineY, x + 4, lineY + gapAfterLast);
						lineY += gapAfterLast;
					}
				}
			}
		}
	}

	public HtmlNode getNode() {
		return node;
	}
	
	@Override
	public boolean isFocusable() {
		return focused;
	}
}
