/*
 * Renders and drives HTML form controls on an HtmlPage. A single element class covers text,
 * password, submit, reset, radio and checkbox inputs, plus button, select, option and textarea
 * tags; the constructor picks the kind once from the tag and type attribute. measureWidth and
 * layout size the control from the node's style context and font height, and paintBox draws it
 * with WidgetPainter and Canvas2 calls. getEventIndex reacts to activation in one of several ways:
 * it toggles node attributes, opens a shared text-editing command, hands the option list to the
 * page listener, or submits the enclosing form. Edits come back through onItemChanged and
 * selectOption, which write into the node and call refresh.
 */
package html2;

import app.core.AppContext;
import app.input.Command;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.io.UrlCodec;
import css.RenderContext;
import app.text.Canvas2;
import app.text.Font;
import app.text.TextLayout;
import app.ui.WidgetPainter;
import java.util.Vector;

public class InputElement extends BaseElement implements ItemListener {
	/**
	 * Kinds stored in inputType; BUTTON is measured and laid out by BaseElement, every other kind
	 * by the code in this class.
	 */
	private static final int INPUTTYPE_TEXT = 0;
	private static final int INPUTTYPE_PASSWORD = 1;
	private static final int INPUTTYPE_SUBMIT = 2;
	private static final int INPUTTYPE_RESET = 3;
	private static final int BUTTON = 4;
	private static final int SELECT = 5;
	private static final int INPUTTYPE_RADIO = 6;
	private static final int INPUTTYPE_CHECKBOX = 7;
	private static final int OPTION = 8;
	private static final int TEXTAREA = 9;

	/**
	 * Menu items given to the shared editing command; onItemChanged reacts only when the target is
	 * changeKey.
	 */
	private final static MenuItem2 defaultStyle = MenuItem2.create(
			AppContext.getText(96), 3, 0);
	private final static MenuItem2 changeKey = MenuItem2.create(
			AppContext.getText(560), 4, 0);
	/**
	 * Text the control shows and submits: option or textarea text, the value attribute, or a
	 * default label for submit and reset.
	 */
	private String value;
	private HtmlPage browser;
	/**
	 * One editing command shared by all instances, created on the first text activation; each
	 * activation sets its listener to the activating element.
	 */
	private static Command sharedWidget;

	private int inputType;

	public InputElement(HtmlNode doc) {
		super(doc, true);
		browser = doc.page;
		String tag = doc.getTagName();
		if (tag.equals("select")) {
			inputType = SELECT;
		} else if (tag.equals("option")) {
			inputType = OPTION;
			value = doc.getText();
		} else if (tag.equals("textarea")) {
			inputType = TEXTAREA;
			value = doc.getText();
		} else if (tag.equals("button")) {
			inputType = BUTTON;
			initFromNode(doc, new boolean[2]);
		} else {
			String type = doc.getAttribute("type");
			value = doc.getAttribute("value");
			if ("password".equals(type))
				inputType = INPUTTYPE_PASSWORD;
			else if ("submit".equals(type)) {
				inputType = INPUTTYPE_SUBMIT;
				if (value == null)
					value = "Submit";
			} else if ("checkbox".equals(type))
				inputType = INPUTTYPE_CHECKBOX;
			else if ("radio".equals(type))
				inputType = INPUTTYPE_RADIO;
			else if ("reset".equals(type)) {
				inputType = INPUTTYPE_RESET;
				if (value == null)
					value = "Reset";
			} else
				inputType = INPUTTYPE_TEXT;
		}
		// Guarantees a non-null value, so later length, stringWidth and wrapText calls always get
		// a string.
		if (value == null)
			value = "";
	}

	/**
	 * Returns the trimmed number only when it parses and is above zero; null, "abc", "0" and "-3"
	 * all give def, while " 5 " gives 5.
	 */
	private static int parsePositiveInt(String s, int def) {
		if (s == null)
			return def;
		try {
			int v = Integer.parseInt(s.trim());
			return v > 0 ? v : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Starts at the parent, so the element itself is never matched; returns null when no ancestor
	 * has the form tag.
	 */
	private HtmlNode findForm() {
		HtmlNode f = node.getParent();
		while (f != null)
			if ("form".equals(f.getTagName()))
				return f;
			else
				f = f.getParent();
		return f;
	}

	/**
	 * Serialises the form's fields into data. A method of post in any letter case sends the data
	 * as a body of bytes in the platform default charset; any other method appends it to the
	 * action URL after "?". Without a form ancestor nothing is sent.
	 */
	private void submitForm() {
		HtmlNode form = findForm();
		if (form == null)
			return;
		StringBuffer data = new StringBuffer("");
		appendFormData(form, data);
		String url = browser.resolveUrl(form.getAttribute("action"));
		String method = form.getAttribute("method");
		if (method != null && method.toLowerCase().equals("post")) {
			browser.listener.onResourceRequest(browser, 2, url,
					1, data.toString().getBytes());
		} else {
			browser.listener.onResourceRequest(browser, 1, url + "?"
					+ data.toString(), 1, null);
		}
	}

	/**
	 * Recursive walk over element children (child type 1) that calls setAttribute("checked", null)
	 * on every node with the given name, n included.
	 */
	private void checkByName(HtmlNode n, String name) {
		if (name == null || n == null)
			return;
		if (name.equals(n.getAttribute("name")))
			n.setAttribute("checked", null);
		for (int i = 0; i < n.getChildCount(); i++)
			if (n.getChildType(i) == 1)
				checkByName(n.getChild(i), name);

	}

	/**
	 * Depth-first walk that adds URL-encoded name=value pairs joined by '&', for example a=1 then
	 * b=2 gives "a=1&b=2". Inputs count unless their type is submit or reset, or they are a radio
	 * or checkbox without checked. A textarea sends its text, and a selected option sends its
	 * value (or its text). Nameless nodes add nothing, but their children are still visited.
	 */
	private void appendFormData(HtmlNode n, StringBuffer data) {
		String tag = n.getTagName();
		String value = null;
		String name = n.getAttribute("name");
		if ("input".equals(tag)) {
			String type = n.getAttribute("type");
			if (!"submit".equals(type) && !"reset".equals(type)
					&& !(("radio".equals(type) || "checkbox".equals(type)) && !n
							.hasAttribute("checked")))
				if ((value = n.getAttribute("value")) == null)
					value = "";
		} else if ("textarea".equals(tag))
			value = n.getText();
		else if ("option".equals(tag) && n.hasAttribute("selected")) {
			// Takes the name from the direct parent, so an option only submits when it sits
			// directly under the named select.
			name = n.getParent().getAttribute("name");
			if ((value = n.getAttribute("value")) == null)
				value = n.getText();
		}

		if (value != null && name != null) {
			if (data.length() != 0)
				data.append('&');
			data.append(UrlCodec.encode(name));
			data.append('=');
			data.append(UrlCodec.encode(value));
		}
		for (int i = 0; i < n.getChildCount(); i++)
			if (n.getChildType(i) == 1)
				appendFormData(n.getChild(i), data);

	}

	/**
	 * Draws two nested rectangles in two blue shades; with shift, a lighter line also runs along
	 * the inner top and left edges, plus a one-pixel corner dot.
	 */
	private static void drawBox(Canvas2 l, int x, int y, int width, int height,
			boolean shift) {
		l.setColor(0xff5691f0);
		l.drawRect(x + 1, y + 1, width - 3, height - 3);
		l.setColor(0xffc3d7f8);
		l.drawRect(x, y, width - 1, height - 1);
		if (shift) {
			l.setColor(0xffd5e4fd);
			l.drawLine(x + 2, y + 2, x + width - 3, y + 2);
			l.drawLine(x + 2, y + 2, x + 2, y + height - 3);
			l.setColor(0xffbed5f9);
			l.drawLine(x + 2, y + 2, x + 2, y + 2);
		}
	}

	/**
	 * When highLight is set, WidgetPainter draws the frame (bevel without shift, face with shift).
	 * Otherwise, shift fills a gradient inside a 2-pixel margin, and dark lines are drawn on the
	 * right and bottom with lighter ones on the top and left.
	 */
	static void drawButtonFrame(Canvas2 l, int x, int y, int width, int height,
			boolean shift, boolean highLight) {
		if (highLight) {
			if (!shift)
				WidgetPainter.drawBevelFrame(l, x, y, width, height);
			else
				WidgetPainter.drawFaceFrame(l, x, y, width, height);
		} else {
			if (shift) {
				WidgetPainter.fillVerticalGradient(l, 0xffffff, 0xffc8c8c8, x + 2,
						y + 2, width - 4, height - 4);
			}

			// x0 and y0 hold the bottom row and the right column; x1 and y1 hold the top row and
			// the left column.
			int x0 = y + height - 2;
			int x1 = y + 1;
			int y0 = x + width - 2;
			int y1 = x + 1;
			l.setColor(0xff808080);
			l.drawLine(y0, x1 + 1, y0, x0 - 1);
			l.drawLine(y1 + 1, x0, y0 - 1, x0);
			l.setColor(0xffb3b3b3);
			l.drawLine(y1 + 1, x1, y0 - 1, x1);
			l.drawLine(y1, x1 + 1, y1, x0 - 1);
		}
	}

	/**
	 * Fills a white interior inset by 3 pixels. bg true, which paintBox passes for focus, adds the
	 * blue drawBox frame; otherwise the frame has darker top and left lines and lighter right and
	 * bottom lines.
	 */
	private static void drawRaisedBorder(Canvas2 l, int x, int y, int width,
			int height, boolean bg) {
		l.setColor(0xffffffff);
		l.fillRect(x + 3, y + 3, width - 5, height - 5);
		if (bg) {
			drawBox(l, x, y, width, height, true);
		} else {
			int o = y + height - 2;
			int x1 = x + width - 2;
			int x2 = y + 1;
			int d = x + 1;
			l.setColor(0xffb3b3b3);
			l.drawLine(x1, x2, x1, o);
			l.drawLine(d, o, x1, o);
			l.setColor(0xff808080);
			l.drawLine(d, x2, x1, x2);
			l.drawLine(d, x2, d, o);
			l.setColor(0xffe7e7e7);
			l.drawLine(d + 1, x2 + 1, x + width - 3, x2 + 1);
			l.drawLine(d + 1, x2 + 1, d + 1, y + height - 3);
			l.setColor(0xffd9d9d9);
			l.drawLine(d + 1, x2 + 1, d + 1, x2 + 1);
		}
	}

	/**
	 * Only a key press whose getRepeatCount() is 7 runs a control action, and each handled kind
	 * returns -2. Options, buttons, reset inputs and all other counts go on to BaseElement.
	 */
	@Override
	public int getEventIndex(KeyPress e) {
		if (e.getRepeatCount() == 7)
			switch (inputType) {
			case INPUTTYPE_TEXT:
			case TEXTAREA:
			case INPUTTYPE_PASSWORD:
				if (sharedWidget == null)
					sharedWidget = AppContext.getInstance().getItemFactory()
							.createItem(this, "Input", changeKey, defaultStyle);
				if (inputType == INPUTTYPE_PASSWORD)
					sharedWidget.setLevel(65536);
				else if (inputType == TEXTAREA)
					sharedWidget.setLevel(16777216);
				else
					sharedWidget.setLevel(0);
				// Seeds the editor with the current value; the edited text comes back through
				// onItemChanged.
				sharedWidget.setLabel(value);
				sharedWidget.run();
				sharedWidget.setListener(this);
				return -2;
			case INPUTTYPE_SUBMIT:
				submitForm();
				return -2;
			case SELECT:
				// Collects the text of the direct option children in order, plus the index of the
				// last one marked selected (-1 if none). selectOption takes an index in this same
				// order.
				Vector v = new Vector();
				int select = -1;
				for (int i = 0; i < node.getChildCount(); i++)
					if (node.getChildType(i) == 1) {
						HtmlNode n = node.getChild(i);
						if ("option".equals(n.getTagName())) {
							if (n.hasAttribute("selected"))
								select = v.size();
							v.addElement(n.getText());
						}
					}
				node.page.listener.onElementsChanged(this, v, select);
				return -2;
			case INPUTTYPE_RADIO:
				// uncheck all radio buttons of the same name in the form first
				checkByName(findForm(), node.getAttribute("name"));
				node.setAttribute("checked", node.hasAttribute("checked") ? "false"
						: "true");
				refresh();
				return -2;
			case INPUTTYPE_CHECKBOX:
				// Toggles by presence: an existing checked attribute is set to null, and a missing
				// one is set to "true"; paintBox and appendFormData test only hasAttribute.
				node.setAttribute("checked", node.hasAttribute("checked") ? null
						: "true");
				refresh();
				return -2;
			// Toggles selected the same way, but breaks so BaseElement still handles the key, and
			// no refresh happens here.
			case OPTION:
				node.setAttribute("selected", node.hasAttribute("selected") ? null
						: "true");
				break;
			}
		return super.getEventIndex(e);
	}

	@Override
	public void layout(int width, LineState l, boolean stratch) {
		if (width == cachedWidth && laidOut)
			return;
		if (inputType == BUTTON) {
			super.layout(width, l, stratch);
		} else {
			cachedWidth = width;
			RenderContext c = node.getContext();
			int top = c.getLength(38, width);
			int bottom = c.getLength(40, width);
			int fontH = c.font().getHeight();

			// computeFixedWidth applies when length 52 is set, otherwise computeAutoWidth; the
			// result never exceeds the width passed in.
			width = Math.min(width, c.isSet(52, true) ? computeFixedWidth(width) : computeAutoWidth(width));
			switch (inputType) {
			case OPTION:
				pos = fontH + top + bottom;
				break;
			case INPUTTYPE_CHECKBOX:
			case INPUTTYPE_RADIO:
				pos = (fontH - 2) + top + bottom;
				break;
			case TEXTAREA: {
				// A textarea without a valid rows attribute uses 3 rows: with a 12-pixel font that
				// gives 3*12+6 = 42 plus top and bottom.
				pos = parsePositiveInt(node.getAttribute("rows"), 3) * fontH + 6
						+ top + bottom;
				break;
			}
			default:
				pos = fontH + 6 + top + bottom;
				break;
			}
			contentHeight = width;
			setWidth(width);
			setHeight(pos);
		}
	}

	@Override
	public void onItemChanged(MenuItem2 target, Object param) {
		if (target == changeKey) {
			value = sharedWidget.getLabel();
			if (inputType == TEXTAREA) {
				while (node.getChildCount() > 0)
					node.removeChild(node.getChildCount() - 1);
				node.setText(value);
			} else
				node.setAttribute("value", value);
			refresh();
		}
	}

	@Override
	public void paintBox(Canvas2 g, int x, int y) {
		int contentX, contentY, contentWidth, contentHeight, left, top, right, bottom;
		RenderContext c = node.getContext();

		top = c.getLength(38, cachedWidth);
		right = c.getLength(39, cachedWidth);
		bottom = c.getLength(40, cachedWidth);
		left = c.getLength(41, cachedWidth);

		contentWidth = getWidth() - left - right;
		contentHeight = getHeight() - bottom - top;
		contentX = x + offsetX + left;
		contentY = y + top + offsetY;

		Font f = c.font();
		int ch = f.getHeight();

		switch (inputType) {
		// The label is shifted right by one font height, leaving room for a glossy tile of size ch
		// - 5 that shows the selected state; focus adds a box around the tile.
		case OPTION: {
			g.setColor(c.color(4));
			f.drawString(g,
					WidgetPainter.wrapText(value, f, contentWidth - ch, false),
					contentX + ch, contentY);
			WidgetPainter.drawGlossyTile(g, contentX + 2, contentY + 2, ch - 5,
					node.hasAttribute("selected"), true);
			if (isFocused())
				drawBox(g, contentX + 1, contentY + 1, ch - 2, ch - 2, false);
			break;
		}
		case INPUTTYPE_TEXT:
		case INPUTTYPE_PASSWORD:
			drawRaisedBorder(g, contentX, contentY, contentWidth, contentHeight,
					isFocused());
			g.setColor(c.color(4));
			// A non-empty password always shows five asterisks, whatever its length.
			if (inputType == INPUTTYPE_PASSWORD && value.length() > 0)
				f.drawString(g,
						WidgetPainter.wrapText("*****", f, contentWidth - 6, false),
						contentX + 3, contentY + 3);
			else
				f.drawString(g,
						WidgetPainter.wrapText(value, f, contentWidth - 6, false),
						contentX + 3, contentY + 3);
			break;
		case TEXTAREA:
			drawRaisedBorder(g, contentX, contentY, contentWidth, contentHeight,
					isFocused());
			g.setColor(0x0);
			// The number of visible lines is (contentHeight - 6) / ch; a 42-pixel height with a
			// 12-pixel font gives 3, and the loop also stops early when fewer lines were wrapped.
			String[] strs = TextLayout.wrapText(f, value, contentWidth,
					(contentHeight - 6) / ch, TextLayout.EMOJI_PROVIDER,
					TextLayout.FONT_PROVIDER, true);
			for (int i = 0, l = (contentHeight - 6) / ch; i < Math.min(l,
					strs.length); i++)
				f.drawString(g, strs[i], contentX + 3, contentY + 3 + i
						* ch);
			break;
		case INPUTTYPE_CHECKBOX: {
			WidgetPainter.drawGlossyTile(g, contentX + 1, contentY + 1,
					contentWidth - 3, node.hasAttribute("checked"), true);
			if (isFocused())
				drawBox(g, contentX, contentY, contentWidth, contentHeight, false);
			break;
		}
		case INPUTTYPE_RADIO: {
			// A checked radio is drawn as a filled rounded rectangle inset by 3 pixels inside the
			// frame.
			drawButtonFrame(g, contentX, contentY, contentWidth, contentHeight,
					true, isFocused());
			if (node.hasAttribute("checked")) {
				g.setColor(0x0);
				g.fillRoundRect(contentX + 3, contentY + 3, contentWidth - 7,
						contentHeight - 7, 4, 4);
			}
			break;
		}
		case INPUTTYPE_SUBMIT:
		case INPUTTYPE_RESET:
			drawButtonFrame(g, contentX, contentY, contentWidth, contentHeight,
					true, isFocused());
			g.setColor(c.color(4));
			f.drawString(g,
					WidgetPainter.wrapText(value, f, contentWidth - 6, false),
					contentX + 3, contentY + 3);
			break;
		case BUTTON:
			drawButtonFrame(g, contentX, contentY, contentWidth, contentHeight,
					true, isFocused());
			break;
		case SELECT:
			drawButtonFrame(g, contentX, contentY, contentWidth, contentHeight,
					false, isFocused());
			g.setColor(0x0);
			// The text width leaves 3 + ch / 2 pixels for the arrow; value comes from measureWidth
			// or selectOption.
			f.drawString(g,
					WidgetPainter.wrapText(value, f, contentWidth - 3 - ch / 2,
							false), contentX + 3, contentY + 3);
			// drop-down arrow at the right edge
			g.fillTriangle(contentX + contentWidth - 4, contentHeight / 2
					+ contentY - ch / 4, contentX + contentWidth - 4 - ch / 2,
					contentHeight / 2 + contentY - ch / 4,
					contentX + contentWidth - 4 - ch / 4,
					ch / 4 + contentHeight / 2 + contentY);
		}
	}

	@Override
	public void paintFocus(Canvas2 g, int x, int y) {
		if (HtmlPage.debugElement == this) {
			super.paintFocus(g, x, y);
		}
	}

	@Override
	protected void measureWidth(int maxWidth) {
		int minWidth, prefWidth;
		if (inputType == BUTTON) {
			super.measureWidth(maxWidth);
		} else {
			RenderContext c = node.getContext();
			int ch = c.font().getHeight();
			int right = c.getLength(39, maxWidth);
			int left = c.getLength(41, maxWidth);

			if (c.isSet(52, false))
				prefWidth = c.getLength(52, maxWidth) + left + right;
			else
				switch (inputType) {
				case TEXTAREA:
					prefWidth = node.getIntAttribute("cols", 40) * ch / 2;
					break;
				case SELECT: {
					// Also sets the shown value as a side effect. With options "A" and "B" and
					// only B selected, the first pass sets "A" (value was empty) and then "B";
					// with nothing selected it stays "A".
					int textLen = 0;
					for (int i = 0; i < node.getChildCount(); i++)
						if (node.getChildType(i) == 1) {
							HtmlNode n = node.getChild(i);
							if ("option".equals(n.getTagName())) {
								String t = n.getText();
								if (value.length() == 0 || n.hasAttribute("selected"))
									value = t;
								textLen = Math.max(textLen, c.font().stringWidth(t));
							}
						}
					prefWidth = ch + 3 * 2 + left + right + textLen;
					break;
				}
				case INPUTTYPE_CHECKBOX:
				case INPUTTYPE_RADIO:
					prefWidth = (ch - 2) + left + right;
					break;
				case INPUTTYPE_SUBMIT:
				case INPUTTYPE_RESET:
					prefWidth = c.font().stringWidth(value) + 3 * 2 + left + right;
					break;
				case OPTION:
					prefWidth = ch + c.font().stringWidth(value);
					break;
				default: {
					int i = parsePositiveInt(node.getAttribute("size"), 20);
					prefWidth = i * ch / 2 + right + left;
				}
				}
			minWidth = prefWidth;
			this.minWidth = minWidth;
			this.prefWidth = prefWidth;
		}
	}

	/**
	 * Counts only direct option children. The option at the given index gets selected="true" and
	 * its text becomes value, while the others get null. An index out of range leaves value empty
	 * before refresh.
	 */
	public void selectOption(int option) {
		int opt = 0;
		value = "";
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChildType(i) == 1) {
				HtmlNode n = node.getChild(i);
				if ("option".equals(n.getTagName())) {
					if (opt == option) {
						n.setAttribute("selected", "true");
						value = n.getText();
					} else {
						n.setAttribute("selected", null);
					}
					opt++;
				}
			}
		refresh();
	}

}
