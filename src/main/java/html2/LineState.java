/*
 * Tracks free horizontal space as chunks of start, end and length, and places boxes into it. A
 * LineState built with a parent consumes bottom from the parent and shares the parent's chunk
 * buffer, so a child's layout edits the same list. layout finds the first run of chunks that can
 * hold a box, records its offset and extent, and narrows those chunks. consume drops space from
 * the front of the list, and measure reports the range a line would get.
 */
package html2;

import css.RenderContext;

public class LineState {
    private int base, offset, extent, consumed, minWidth;
    /* Free space, as triples of chars: start, end and length of each chunk. */
    private StringBuffer data = new StringBuffer();
    private RenderContext style;
    int start, end;

    public LineState(int height, RenderContext style, LineState parent,
                    int top, int bottom) {
	base = height;
	this.style = style;
	if (parent == null)
	    data = new StringBuffer();
	else {
	    parent.consume(bottom);
	    data = parent.data;
	    start = parent.start + top;
	}
	end = start+base;
    }

    public int getOffset() {
	return offset;
    }

    /**
     * Intersects the chunk ranges with [start, end] until their lengths cover width. With start 0,
     * end 100 and chunks (10,90,5),(20,80,5), width 8 needs both chunks and returns 80 - 20 = 60;
     * with no chunks the result is base.
     */
    public int measure(int width) {
	int new_width = width < minWidth ? minWidth : width;

	if (data.length() == 0)
	    return base;
	int new_start, new_end;

	new_start = Math.max(start, data.charAt(0));
	new_end = Math.min(end, data.charAt(1));
	int x = data.charAt(2);
	for (int p=3; x<new_width && p<data.length(); p+=3) {
	    new_start = Math.max(new_start, data.charAt(p));
	    new_end = Math.min(new_end, data.charAt(p+1));
	    x += data.charAt(p+2);
	}
	return new_end - new_start;
    }

    public void layout(int height, int width, int justify,
                       int next_justify) {
	if (justify != 37 &&
	    justify != 48)
	    width = minWidth = Math.max(minWidth, width);
	boolean right = justify == 48;
	boolean c_once = next_justify == 37 || next_justify == 1102;
	boolean c_all = next_justify == 48 || next_justify == 1102;
	int  p=0;
	int new_start=0, new_end = base;

	int len = 0;

	// Chunks that cannot hold the box are skipped, and their lengths add up in len, which becomes
	// the extent before the box.
	for (p=0; p<data.length(); p+=3) {
	    new_start = Math.max(start, data.charAt(p));
	    new_end = Math.min(end, data.charAt(p+1));
	    int x = data.charAt(p+2);
	    int q;
	    for (q=p+3; x<width && q<data.length(); q+=3) {
		new_start = Math.max(new_start, data.charAt(q));
		new_end = Math.min(new_end, data.charAt(q + 1));
		x += data.charAt(q+2);
	    }
	    if (new_end-new_start>=height &&
		(!c_once || new_start==0))
		if (!c_all || new_end==base)
		    break;
	    len += data.charAt(p+2);
	}

	// When no chunk fits, the box goes after every chunk and gets the full range.
	if (p >= data.length()) {
	    new_start = start;
	    new_end = end;
	}

	if (right)
	    offset = new_end-height-start;
	else
	    offset = new_start-start;
	extent = len + consumed;

	for (; p<data.length(); p+=3) {
	    if (width < data.charAt(p+2))
		break;
	    width -= data.charAt(p+2);
	    if (right)
		data.setCharAt(p+1, (char) (new_end - height));
	    else
		data.setCharAt(p, (char) (new_start + height));
	}
	// The leftover width ends inside chunk p, which is split: the new first part takes width and
	// the narrowed range, and the rest keeps l - width and the old range.
	if (width > 0) {
	    if (p < data.length()) {
		char s = data.charAt(p);
		char e = data.charAt(p+1);
		char l = data.charAt(p+2);
		data.setCharAt(p + 2, (char) (l-width));
		if (right) {
		    data.insert(p, (char) s);
		    data.insert(p + 1, (char) (new_end - height));
		} else {
		    data.insert(p, (char) (new_start + height));
		    data.insert(p + 1, (char) e);
		}
		data.insert(p + 2, (char) width);
	    } else {
		if (right) {
		    data.append((char) start);
		    data.append((char) (new_end - height));
		} else {
		    data.append((char) (new_start + height));
		    data.append((char) end);
		}
		data.append((char) width);
	    }
	}
    }

    public int getExtent() {
	return extent;
    }

    public void consume(int x) {
	consumed += x;
	minWidth = 0;
	int p = 0;
	// Whole chunks no longer than x are dropped, and the first remaining chunk is shortened;
	// consuming 7 from lengths 5 and 5 leaves one chunk of length 3.
	for (; p<data.length() && x>=data.charAt(p+2); p+=3)
	    x -= data.charAt(p+2);
	if (p > 0)
	    data.delete(0, p);
	if (data.length() > 0)
	    data.setCharAt(2, (char) (data.charAt(2) - x));
    }

    public int getMinWidth() {
	return minWidth;
    }

    /**
     * Consumes the space up to the next position that is free for the
     * justification <code>next_justify</code> (only 37, 48 and 1102 clear
     * anything).  result is true if any space was consumed.
     */
    public boolean applyBreak(int next_justify) {
	if (next_justify != 37 &&
	    next_justify != 48 &&
	    next_justify != 1102)
	    return false;
	// A zero-sized layout finds where a box could start; extent minus consumed is the skipped
	// space.
	layout(0, 0, 0, next_justify);
	if (extent == consumed)
	    return false;
	consume(extent-consumed);
	return true;
    }

    public int getConsumed() {
	return consumed;
    }

    public void setMinWidth(int width) {
	minWidth = width;
    }

    public void addConsumed(int x) {
	consumed += x;
    }

    public int adjustLeft(int width) {
	// Keyword 48 gives the whole width, 1103 half, and any other keyword 0.
	switch (this.style.getKeyword(11)) {
	default:
	    return 0;
	case 48:
	    return width;
	case 1103:
	    return width/2;
	}
    }

    public int adjustRight(int width) {
	switch (this.style.getKeyword(51)) {
	default:
	    return width/2;
	case 50:
	    return 0;
	case 32:
	    return width;
	}
    }
}
