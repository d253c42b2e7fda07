package html2;

import css.RenderContext;
import style.StyleSheet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A node of a parsed page: a tag name, attributes, and children that are either nodes (type 1)
 * or text (type 2). applyStyles gives every element below a node its computed style.
 */
public class HtmlNode {

	/** Elements that never have content. */
	private static final String EMPTY = " br img input hr meta link base area col param basefont frame isindex ";
	/** Elements that an opening tag of the same name closes. */
	private static final String SELF_CLOSING = " p li option tr td th dt dd ";

	public HtmlPage page;
	private final String name;
	private HtmlNode parent;
	private final Vector children = new Vector();
	private final Hashtable attributes = new Hashtable();
	private RenderContext style;

	public HtmlNode(HtmlPage page, String name) {
		this.page = page;
		this.name = name;
	}

	/**
	 * Reads the parser's elements and text into this node. Empty elements such as br take no
	 * content, and an opening p, li, option, tr, td or th closes an open element of its kind.
	 * A style element adds its rules to the page's style sheet; a style sheet link asks the page
	 * to load the sheet.
	 */
	public void parse(KXmlParser parser) throws IOException, XmlPullParserException {
		// The parser nests every element until an end tag closes it; open holds, per parser level,
		// the node that takes the content found at that level.
		Vector open = new Vector();
		open.addElement(this);
		// Tokens one by one, as the relaxed parser reports its repairs as comments.
		for (int type = parser.nextToken(); type != XmlPullParser.END_DOCUMENT; type = parser.nextToken()) {
			HtmlNode current = (HtmlNode) open.lastElement();
			if (type == XmlPullParser.START_TAG) {
				String tag = parser.getName().toLowerCase();
				HtmlNode target = current;
				if (SELF_CLOSING.indexOf(" " + tag + " ") != -1) {
					HtmlNode same = current;
					// the search stops at the elements that hold such elements of their own
					String stop = tag.startsWith("t") ? " table " : " table ul ol dl select div blockquote td th li form ";
					while (same != null && same != this && !same.name.equals(tag)
							&& stop.indexOf(" " + same.name + " ") == -1)
						same = same.parent;
					if (same != null && same != this && same.name.equals(tag)) {
						// the open element ends here, so content after this one goes to its parent
						target = same.parent;
						for (int i = 0; i < open.size(); i++)
							if (((HtmlNode) open.elementAt(i)).isWithin(same))
								open.setElementAt(target, i);
					}
				}
				HtmlNode child = new HtmlNode(page, tag);
				for (int i = 0; i < parser.getAttributeCount(); i++)
					child.attributes.put(parser.getAttributeName(i).toLowerCase(), parser.getAttributeValue(i));
				target.appendChild(child);
				open.addElement(EMPTY.indexOf(" " + tag + " ") != -1 ? target : child);
				if (tag.equals("link") && child.getAttribute("href") != null
						&& (" " + child.getAttribute("rel") + " ").toLowerCase().indexOf(" stylesheet ") != -1
						&& page != null && page.listener != null && page.matchesMedia(child.getAttribute("media")))
					page.requestValue(child.getAttribute("href"), 1, child);
			} else if (type == XmlPullParser.END_TAG) {
				if (current.name.equals("style") && page != null && page.matchesMedia(current.getAttribute("media")))
					synchronized (page.updateLock) {
						page.updateLock.put(page, null, current.getText());
					}
				if (open.size() > 1)
					open.removeElementAt(open.size() - 1);
			} else if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT
					|| type == XmlPullParser.IGNORABLE_WHITESPACE) {
				current.appendChild(parser.getText());
			} else if (type == XmlPullParser.ENTITY_REF) {
				// an unknown entity stays as written
				current.appendChild(parser.getText() != null ? parser.getText() : "&" + parser.getName() + ";");
			}
		}
	}

	private boolean isWithin(HtmlNode ancestor) {
		for (HtmlNode n = this; n != null; n = n.parent)
			if (n == ancestor)
				return true;
		return false;
	}

	/**
	 * The first child element with the given tag name, or null.
	 */
	public HtmlNode findChild(String tag) {
		for (int i = 0; i < children.size(); i++)
			if (getChildType(i) == 1 && getChild(i).name.equals(tag))
				return getChild(i);
		return null;
	}

	/**
	 * Appends a node or a text; text following text is joined to it. An appended node takes
	 * this node as its parent, and stays a child of its former parent too.
	 */
	public void appendChild(Object child) {
		if (child instanceof HtmlNode)
			((HtmlNode) child).parent = this;
		else if (!children.isEmpty() && children.lastElement() instanceof String) {
			children.setElementAt((String) children.lastElement() + child, children.size() - 1);
			return;
		}
		children.addElement(child);
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * 1 for an element, 2 for text.
	 */
	public int getChildType(int index) {
		return children.elementAt(index) instanceof HtmlNode ? 1 : 2;
	}

	public HtmlNode getChild(int index) {
		return (HtmlNode) children.elementAt(index);
	}

	public String childText(int index) {
		return (String) children.elementAt(index);
	}

	public void removeChild(int index) {
		children.removeElementAt(index);
	}

	public String getTagName() {
		return name;
	}

	public String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(String name, String value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	/**
	 * The attribute as a number, or def when it is missing or not a number.
	 */
	public int getIntAttribute(String name, int def) {
		String value = getAttribute(name);
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public HtmlNode getParent() {
		return parent;
	}

	public void setParent(HtmlNode parent) {
		this.parent = parent;
	}

	/**
	 * All text below this node, in document order.
	 */
	public String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < children.size(); i++)
			text.append(getChildType(i) == 1 ? getChild(i).getText() : childText(i));
		return text.toString();
	}

	/**
	 * Replaces the children by the text.
	 */
	public void setText(String text) {
		children.removeAllElements();
		children.addElement(text);
	}

	/**
	 * The computed style, or null before applyStyles reached this node.
	 */
	public RenderContext getContext() {
		return style;
	}

	/**
	 * Computes the style of this node and of every element below it: the inherited properties of
	 * the parent, then the matching rules of sheet, then the presentational attributes, then the
	 * style attribute. ancestors holds the ancestors from the outermost down to the parent.
	 */
	public void applyStyles(StyleSheet sheet, Vector ancestors) {
		style = new RenderContext(parent == null ? null : parent.style);
		sheet.apply(this, ancestors, style);
		RenderContext attributeStyle = new RenderContext();
		for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
			String attribute = (String) e.nextElement();
			String value = getAttribute(attribute);
			if (attribute.equals("align") && name.equals("table") && value.equalsIgnoreCase("center"))
				StyleSheet.parseDeclarations("margin-left:auto;margin-right:auto", attributeStyle);
			else if (attribute.equals("align"))
				attributeStyle.setProperty(name.equals("img") || name.equals("table") ? "float" : "text-align", value);
			else if (attribute.equals("valign"))
				attributeStyle.setProperty("vertical-align", value);
			else if (attribute.equals("bgcolor"))
				attributeStyle.setProperty("background-color", value);
			else if (attribute.equals("width"))
				attributeStyle.setProperty("width", value);
			else if (attribute.equals("color") && name.equals("font"))
				attributeStyle.setProperty("color", value);
		}
		style.apply(attributeStyle);
		if (getAttribute("style") != null) {
			RenderContext inline = new RenderContext();
			StyleSheet.parseDeclarations(getAttribute("style"), inline);
			style.apply(inline);
		}

		ancestors.addElement(this);
		for (int i = 0; i < children.size(); i++)
			if (getChildType(i) == 1)
				getChild(i).applyStyles(sheet, ancestors);
		ancestors.removeElementAt(ancestors.size() - 1);
	}

	/**
	 * Makes the link this node belongs to the page's active one, whose text shows focus.
	 */
	public void invalidate() {
		HtmlNode link = this;
		while (link.parent != null && link.getAttribute("href") == null)
			link = link.parent;
		page.activeNode = link.getAttribute("href") == null ? this : link;
		page.refresh();
	}

	/**
	 * True when this node is, or lies within, the page's active link.
	 */
	public boolean isActive() {
		return page.activeNode != null && isWithin(page.activeNode);
	}
}
