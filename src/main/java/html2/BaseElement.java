package html2;

import app.text.Canvas2;
import app.text.Font;
import app.text.Image;
import app.ui.Widget;
import app.ui.WidgetContainer;
import css.RenderContext;
import text.WordBreak;

import java.util.Vector;

/**
 * The box of an element: its content is a flow of TextBlocks and the boxes of child elements
 * (nodes), laid out line by line into the width it is given, inside its margins, borders and
 * paddings. Layouts that place boxes themselves, such as tables, keep them in children.
 */
public class BaseElement extends WidgetContainer {

	private static final RenderContext NO_STYLE = new RenderContext();

	protected HtmlNode node;
	/** The page's document body, whose box is the page's only content. */
	protected HtmlNode body;
	/** The flow content: TextBlocks and element boxes, in document order. */
	Vector nodes = new Vector();
	/** Element boxes that a layout places by itself. */
	Vector children = new Vector();
	public Image image;

	boolean laidOut, needsLayout;
	/** The width of the last layout, -1 before the first. */
	int cachedWidth = -1;
	/** The laid-out height and width, margins included. */
	int pos, contentHeight;
	/** The shift of the content inside the box. */
	protected int offsetX, offsetY;
	protected int minWidth, prefWidth, maxWidth;
	int marginLeft, marginRight;

	private final boolean focusable;
	private int measuredWidth = -1;
	/** The image as given, and the copy of it scaled to the last size. */
	private Image sourceImage, scaledImage;

	public BaseElement(HtmlNode node, boolean focusable) {
		this.node = node;
		this.focusable = focusable;
	}

	/**
	 * A box whose flow content is the content of node; state as for initFromNode.
	 */
	public BaseElement(HtmlNode node, boolean[] state) {
		this(node, false);
		initFromNode(node, state);
	}

	public HtmlNode getNode() {
		return node;
	}

	RenderContext style() {
		return node == null || node.getContext() == null ? NO_STYLE : node.getContext();
	}

	/**
	 * Adds the content of n to the flow. state[0] tells that the flow ends in a blank and
	 * state[1] that it is at the start of a line; a blank is dropped in either case. A list item
	 * starts with a bullet.
	 */
	void initFromNode(HtmlNode n, boolean[] state) {
		if (n.getContext() != null && n.getContext().getKeyword(RenderContext.DISPLAY) == RenderContext.LIST_ITEM)
			addText(n, "\u2022 ", state);
		for (int i = 0; i < n.getChildCount(); i++)
			if (n.getChildType(i) == 1)
				layoutNode(n.getChild(i), state);
			else
				addText(n, n.childText(i), state);
	}

	/**
	 * Adds the element n to the flow: form controls, images, line breaks, tables and block
	 * elements get widgets of their own; the content of an inline element joins this flow. An
	 * id or anchor name and an access key are recorded with the page.
	 */
	void layoutNode(HtmlNode n, boolean[] state) {
		RenderContext s = n.getContext();
		if (s == null || s.getKeyword(RenderContext.DISPLAY) == RenderContext.NONE)
			return;
		int display = s.getKeyword(RenderContext.DISPLAY);
		String tag = n.getTagName();
		int first = nodes.size();
		if (tag.equals("input") && "hidden".equalsIgnoreCase(n.getAttribute("type")))
			return;
		if (tag.equals("input") || tag.equals("select") || tag.equals("textarea") || tag.equals("button")) {
			nodes.addElement(new InputElement(n));
			state[0] = state[1] = false;
		} else if (tag.equals("img")) {
			BaseElement e = new BaseElement(n, isLink(n));
			if (n.getAttribute("src") != null && n.page != null) {
				// Without a listener nothing can be loaded, so the page is only asked for a cached image.
				Object value = n.page.requestValue(n.getAttribute("src"), 2, n.page.listener == null ? null : e);
				if (value instanceof Image)
					e.image = (Image) value;
			}
			nodes.addElement(e);
			state[0] = state[1] = false;
		} else if (tag.equals("br")) {
			nodes.addElement(new TextBlock(n, "\n", false));
			state[0] = false;
			state[1] = true;
		} else if (display == RenderContext.TABLE) {
			nodes.addElement(new TableElement(n));
			state[0] = false;
			state[1] = true;
		} else if (display != 0 && display != RenderContext.INLINE) {
			nodes.addElement(new BaseElement(n, new boolean[] {false, true}));
			state[0] = false;
			state[1] = display != RenderContext.INLINE_BLOCK;
		} else
			initFromNode(n, state);

		String id = n.getAttribute("id") != null ? n.getAttribute("id") : n.getAttribute("name");
		if (id != null && nodes.size() > first && n.page != null)
			n.page.elementsById.put(id, nodes.elementAt(first));
		String key = n.getAttribute("accesskey");
		if (key != null && key.length() > 0 && n.page != null)
			n.page.accessKeys.put(new Character(key.charAt(0)), n);
	}

	/**
	 * Adds text as a TextBlock. Outside preformatted text, runs of blanks become one blank.
	 */
	private void addText(HtmlNode n, String text, boolean[] state) {
		boolean pre = n.getContext() != null && n.getContext().getKeyword(RenderContext.WHITE_SPACE) == RenderContext.PRE;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (pre) {
				if (ch != '\r')
					buf.append(ch == '\t' ? ' ' : ch);
			} else if (ch <= ' ') {
				if (!state[0] && !state[1]) {
					buf.append(' ');
					state[0] = true;
				}
				continue;
			} else
				buf.append(ch);
			state[0] = ch <= ' ';
			state[1] = false;
		}
		if (buf.length() > 0)
			nodes.addElement(new TextBlock(n, buf.toString(), isLink(n)));
	}

	private static boolean isLink(HtmlNode n) {
		for (; n != null; n = n.getParent())
			if (n.getAttribute("href") != null)
				return true;
		return false;
	}

	boolean isImage() {
		return node != null && node.getTagName().equals("img");
	}

	/**
	 * True for a box that flows within a line: an element displayed inline or inline-block.
	 */
	boolean isInline() {
		int display = style().getKeyword(RenderContext.DISPLAY);
		return node != null && (display == 0 || display == RenderContext.INLINE || display == RenderContext.INLINE_BLOCK);
	}

	boolean isFloat() {
		int side = style().getKeyword(RenderContext.FLOAT);
		return node != null && (side == RenderContext.LEFT || side == RenderContext.RIGHT);
	}

	/**
	 * Marks this box and the boxes around it for a new layout, and the screen for painting.
	 */
	public void reset() {
		laidOut = false;
		measuredWidth = -1;
		WidgetContainer parent = getParent();
		if (parent instanceof BaseElement)
			((BaseElement) parent).reset();
		else
			refresh();
	}

	private int side(RenderContext s, int first, int side, int width) {
		return s.getLength(first + side, width);
	}

	/**
	 * Margins, borders and paddings of one side: 0 top, 1 right, 2 bottom, 3 left.
	 */
	private int inset(RenderContext s, int side, int width) {
		return side(s, RenderContext.MARGIN_TOP, side, width) + side(s, RenderContext.BORDER_TOP_WIDTH, side, width)
				+ side(s, RenderContext.PADDING_TOP, side, width);
	}

	/**
	 * Lays the box out at the given width, or at the width its style sets; shrink (or an image)
	 * takes only the width the content needs. A parent line state has the height consumed.
	 */
	public void layout(int width, LineState parent, boolean shrink) {
		if (laidOut && !needsLayout && width == cachedWidth && parent == null)
			return;
		laidOut = true;
		needsLayout = false;
		cachedWidth = width;
		RenderContext s = style();

		int outer = width;
		// a table cell fills its column, which its width only helped to choose
		if (s.isSet(RenderContext.WIDTH, true) && s.getKeyword(RenderContext.DISPLAY) != RenderContext.TABLE_CELL)
			outer = computeFixedWidth(width);
		else if (shrink || isImage())
			outer = Math.min(width, computeAutoWidth(width));
		marginLeft = s.getLength(RenderContext.MARGIN_LEFT, width);
		marginRight = s.getLength(RenderContext.MARGIN_RIGHT, width);
		// A narrower block with both side margins auto is centred.
		if (!shrink && outer < width && s.getKeyword(RenderContext.MARGIN_LEFT) == RenderContext.AUTO
				&& s.getKeyword(RenderContext.MARGIN_RIGHT) == RenderContext.AUTO) {
			marginLeft += (width - outer) / 2;
			marginRight += (width - outer) / 2;
			outer = width;
		}
		int left = marginLeft + inset(s, 3, width) - side(s, RenderContext.MARGIN_TOP, 3, width);
		int right = marginRight + inset(s, 1, width) - side(s, RenderContext.MARGIN_TOP, 1, width);
		int top = inset(s, 0, width);
		int bottom = inset(s, 2, width);
		int inner = Math.max(0, outer - left - right);

		int height;
		if (isImage()) {
			height = imageSize(inner)[1];
		} else {
			syncBoxes();
			height = flow(s, inner, left, top);
		}
		offsetX = offsetY = 0;
		contentHeight = outer;
		pos = top + height + bottom;
		setWidth(contentHeight);
		setHeight(pos);
		if (parent != null)
			parent.consume(pos);
	}

	/**
	 * The flow content becomes this box's widgets, unless it already is.
	 */
	private void syncBoxes() {
		boolean same = getChildCount() == nodes.size();
		for (int i = 0; same && i < nodes.size(); i++)
			same = getChild(i) == nodes.elementAt(i);
		if (!same) {
			clearBoxes();
			for (int i = 0; i < nodes.size(); i++)
				addChild((Widget) nodes.elementAt(i));
		}
	}

	/**
	 * Places the flow content into lines of the given width, from (left, top); returns the
	 * height it takes. Text wraps at its break opportunities, inline boxes go onto the line that
	 * has room, floats go to a side with the lines passing beside them, and blocks take lines of
	 * their own.
	 */
	private int flow(RenderContext s, int inner, int left, int top) {
		LineState state = new LineState(inner, s, null, 0, 0);
		int lineStart = 0, cursor = -1, floatBottom = 0;
		for (int i = 0; i < nodes.size(); i++) {
			Widget w = (Widget) nodes.elementAt(i);
			if (w instanceof TextBlock) {
				TextBlock t = (TextBlock) w;
				t.setBounds(left, top + state.getConsumed(), inner, 0);
				// the returned cursor is where the following text block continues the line
				cursor = t.layout(i, state, cursor, lineStart, i);
				if (t.lineCount() > 1)
					lineStart = i;
				continue;
			}
			cursor = -1;
			BaseElement e = (BaseElement) w;
			if (e.isFloat()) {
				e.layout(inner, null, true);
				state.layout(e.getWidth(), e.getHeight(), e.style().getKeyword(RenderContext.FLOAT), 0);
				e.setPosition(left + state.getOffset(), top + state.getExtent());
				floatBottom = Math.max(floatBottom, state.getExtent() + e.getHeight());
			} else if (e.isInline()) {
				e.layout(inner, null, true);
				if (i > lineStart && state.measure(e.getHeight()) < e.getWidth()) {
					finishLine(lineStart, i, state);
					lineStart = i;
				}
				state.layout(e.getWidth(), e.getHeight(), 0, 0);
				e.setPosition(left + state.getOffset(), top + state.getConsumed());
			} else {
				finishLine(lineStart, i, state);
				state.applyBreak(e.style().getKeyword(RenderContext.CLEAR));
				e.layout(inner, null, false);
				e.setPosition(left, top + state.getConsumed());
				state.consume(e.getHeight());
				lineStart = i + 1;
			}
		}
		finishLine(lineStart, nodes.size(), state);
		return Math.max(state.getConsumed(), floatBottom);
	}

	private void finishLine(int from, int to, LineState state) {
		if (state.getMinWidth() > 0) {
			applyLineOffset(from, to, state);
			state.consume(state.getMinWidth());
		}
	}

	/**
	 * Aligns the boxes from..to-1 of the current line: sideways by the text alignment of what the
	 * line leaves free, and down by the vertical alignment of what they leave of the line height.
	 */
	void applyLineOffset(int from, int to, LineState state) {
		int lineHeight = state.getMinWidth();
		int gap = state.adjustLeft(Math.max(0, state.measure(lineHeight)));
		for (int i = from; i < to; i++) {
			Widget w = (Widget) nodes.elementAt(i);
			if (w instanceof TextBlock && ((TextBlock) w).lineCount() > 1)
				((TextBlock) w).resizeLine(gap, lineHeight, state);
			else if (!(w instanceof BaseElement && ((BaseElement) w).isFloat()))
				w.setPosition(w.getX() + gap, w.getY() + state.adjustRight(lineHeight - w.getHeight()));
		}
	}

	/**
	 * The image's size: its width and height attributes or style width, else the image's own,
	 * keeping the aspect when only one is given; 16 by 16 while no image is there. A loaded image
	 * is scaled to the size.
	 */
	private int[] imageSize(int available) {
		RenderContext s = style();
		int w = s.isSet(RenderContext.WIDTH, true) ? s.getLength(RenderContext.WIDTH, available) : node.getIntAttribute("width", -1);
		int h = node.getIntAttribute("height", -1);
		if (image != null && image != scaledImage)
			sourceImage = image;
		if (image != null && sourceImage.getWidth() > 0 && sourceImage.getHeight() > 0) {
			if (w < 0 && h < 0) {
				w = sourceImage.getWidth();
				h = sourceImage.getHeight();
			} else if (w < 0)
				w = sourceImage.getWidth() * h / sourceImage.getHeight();
			else if (h < 0)
				h = sourceImage.getHeight() * w / sourceImage.getWidth();
			if (w > 0 && h > 0 && (w != image.getWidth() || h != image.getHeight()))
				image = scaledImage = w == sourceImage.getWidth() && h == sourceImage.getHeight() ? sourceImage : sourceImage.scale(w, h);
		}
		return new int[] {w < 0 ? 16 : w, h < 0 ? 16 : h};
	}

	private void ensureMeasured(int width) {
		if (measuredWidth != width) {
			measuredWidth = width;
			maxWidth = 0;
			measureWidth(width);
			// a box that sets only some widths is never wider unbroken than it needs to be at all
			maxWidth = Math.max(maxWidth, Math.max(minWidth, prefWidth));
		}
	}

	public int getMinWidth(int width) {
		ensureMeasured(width);
		return minWidth;
	}

	public int getPreferredWidth(int width) {
		ensureMeasured(width);
		return prefWidth;
	}

	public int getMaxWidth(int width) {
		ensureMeasured(width);
		return maxWidth;
	}

	/**
	 * Sets minWidth, the widest word or box that cannot be broken, and prefWidth and maxWidth,
	 * the width with no line broken; all with the side insets.
	 */
	protected void measureWidth(int available) {
		RenderContext s = style();
		int insets = inset(s, 1, available) + inset(s, 3, available);
		if (s.isSet(RenderContext.WIDTH, false)) {
			minWidth = prefWidth = maxWidth = computeFixedWidth(available);
			return;
		}
		if (isImage()) {
			minWidth = prefWidth = maxWidth = imageSize(available - insets)[0] + insets;
			return;
		}
		int min = 0, max = 0, line = 0;
		for (int i = 0; i < nodes.size(); i++) {
			Object item = nodes.elementAt(i);
			if (item instanceof TextBlock) {
				String text = ((TextBlock) item).text;
				Font f = ((TextBlock) item).getFont();
				int word = 0;
				for (int c = 0; c < text.length(); c++) {
					char ch = text.charAt(c);
					if (ch == '\n') {
						max = Math.max(max, line);
						line = word = 0;
						continue;
					}
					if (c > 0 && WordBreak.canBreakBetween(text.charAt(c - 1), ch))
						word = 0;
					int w = f.charWidth(ch);
					word += w;
					line += w;
					min = Math.max(min, word);
				}
			} else {
				BaseElement e = (BaseElement) item;
				min = Math.max(min, e.getMinWidth(available));
				if (e.isInline() || e.isFloat())
					line += e.getMaxWidth(available);
				else {
					max = Math.max(max, Math.max(line, e.getMaxWidth(available)));
					line = 0;
				}
			}
		}
		max = Math.max(max, line);
		minWidth = min + insets;
		prefWidth = maxWidth = max + insets;
	}

	/**
	 * The width the style sets, with the side insets.
	 */
	protected int computeFixedWidth(int width) {
		RenderContext s = style();
		return s.getLength(RenderContext.WIDTH, width) + inset(s, 1, width) + inset(s, 3, width);
	}

	/**
	 * The width that fits the content: the preferred width, but never below the minimum width
	 * unless the given width is larger.
	 */
	protected int computeAutoWidth(int width) {
		return Math.min(getPreferredWidth(width), Math.max(getMinWidth(width), width));
	}

	/**
	 * The width the content needs at least, up to max.
	 */
	public int fitWidth(int max) {
		return Math.min(max, getMinWidth(max));
	}

	void clearBoxes() {
		removeAll();
	}

	void addBox(BaseElement box) {
		addChild(box);
	}

	void insertBox(BaseElement box, int index) {
		insertChild(box, index);
	}

	/**
	 * Moves the content down within a box that grew by extra: not for top alignment, all of it
	 * for bottom alignment, half otherwise.
	 */
	void shiftContent(int extra) {
		switch (style().getKeyword(RenderContext.VERTICAL_ALIGN)) {
		case RenderContext.TOP:
			break;
		case RenderContext.BOTTOM:
			offsetY += extra;
			break;
		default:
			offsetY += extra / 2;
		}
	}

	protected int getOffsetX() {
		return offsetX;
	}

	protected int getOffsetY() {
		return offsetY;
	}

	public boolean isFocusable() {
		return focusable;
	}

	/**
	 * True while this box is where the screen's focus is.
	 */
	public boolean isFocused() {
		return getRoot().getFocusTarget() == this;
	}

	public void paintContent(Canvas2 canvas, int x, int y) {
		paintBox(canvas, x, y);
		super.paintContent(canvas, x, y);
		if (isFocusable() && isFocused())
			paintFocus(canvas, x, y);
	}

	/**
	 * Paints the background, the borders and the image of the box.
	 */
	public void paintBox(Canvas2 canvas, int x, int y) {
		if (node == null)
			return;
		RenderContext s = style();
		int w = Math.max(0, cachedWidth);
		int top = s.getLength(RenderContext.MARGIN_TOP, w);
		int bx = x + marginLeft, by = y + top;
		int bw = getWidth() - marginLeft - marginRight, bh = getHeight() - top - s.getLength(RenderContext.MARGIN_BOTTOM, w);
		if (s.color(RenderContext.BACKGROUND_COLOR) != 0) {
			canvas.setColor(s.color(RenderContext.BACKGROUND_COLOR));
			canvas.setClip(bx, by, bw, bh);
		}
		int[] border = new int[4];
		for (int i = 0; i < 4; i++) {
			border[i] = side(s, RenderContext.BORDER_TOP_WIDTH, i, w);
			if (border[i] <= 0)
				continue;
			int color = s.color(RenderContext.BORDER_TOP_COLOR + i);
			canvas.setColor(color != 0 ? color : s.color(RenderContext.COLOR));
			if (i == 0)
				canvas.setClip(bx, by, bw, border[i]);
			else if (i == 1)
				canvas.setClip(bx + bw - border[i], by, border[i], bh);
			else if (i == 2)
				canvas.setClip(bx, by + bh - border[i], bw, border[i]);
			else
				canvas.setClip(bx, by, border[i], bh);
		}
		if (isImage()) {
			int ix = bx + border[3] + side(s, RenderContext.PADDING_TOP, 3, w);
			int iy = by + border[0] + side(s, RenderContext.PADDING_TOP, 0, w);
			if (image != null)
				canvas.drawImage(image, ix, iy);
			else {
				// a frame holds the place of an image still loading
				int[] size = imageSize(w);
				canvas.setColor(0xff808080);
				canvas.fillRect(ix, iy, size[0] - 1, size[1] - 1);
			}
		}
	}

	/**
	 * Outlines the focused box.
	 */
	public void paintFocus(Canvas2 canvas, int x, int y) {
		canvas.setColor(0xff5691f0);
		canvas.fillRect(x, y, getWidth() - 1, getHeight() - 1);
	}
}
