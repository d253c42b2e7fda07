/*
 * Represents a parsed HTML document as the root layout element. load parses markup with a relaxed
 * KXmlParser, makes sure an html/body pair exists, and then styles and lays out the body.
 * Resources are fetched through the PageListener: requestValue records who is waiting for each
 * resolved URL, and setValue later hands the data back. That data is either stylesheet text that
 * triggers a relayout or an image given to every waiter. Style application is guarded by the
 * updateLock monitor and node layout by the page's own monitor, while key and pointer input follow
 * href links.
 */
package html2;

import app.text.Canvas2;
import app.text.Image;
import html.HtmlEntities;
import app.input.KeyPress;
import app.input.MotionSample;
import app.io.UrlCodec;
import style.StyleSheet;
import app.ui.ScrollView;
import app.ui.Widget;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class HtmlPage extends BaseElement {

	/**
	 * Pairs of entity name and replacement text, loaded once and shared by all pages; load reads
	 * it two entries at a time, so its length must be even.
	 */
	private static String ENTITIES[];
	public static Widget debugElement;
	
	/**
	 * values caches delivered data by source, while pendingValues maps a resolved URL to the
	 * Vector of requesters still waiting for it.
	 */
	private Hashtable values = new Hashtable(), pendingValues = new Hashtable();
	/**
	 * Collects stylesheet text and also serves as the monitor for style application.
	 */
	StyleSheet updateLock = new StyleSheet(true);
	Hashtable elementsById = new Hashtable(), accessKeys = new Hashtable();

	String baseUrl;
	String fallbackTitle = "---";
	protected PageListener listener;
	
	private ScrollView history;
	private String pageTitle;

	HtmlNode rootNode;
	/** The link whose text shows focus. */
	HtmlNode activeNode;
	boolean dirty = false, layoutPending = true;
	private int viewWidth;
	private boolean handheld;
	
	/**
	 * Width and height both start at viewWidth, and a non-null resourceRoot becomes the base URL,
	 * title and fallback title at once.
	 */
	public HtmlPage(int viewWidth, PageListener listener, String resourceRoot, ScrollView history, boolean handheld) {
		super(null, false);
		setWidth(viewWidth);
		setHeight(viewWidth);
		this.viewWidth = viewWidth;
		this.listener = listener;
		this.history = history;
		this.handheld = handheld;
		
		if (resourceRoot != null)
			this.fallbackTitle = this.baseUrl = this.pageTitle = resourceRoot;
		if (ENTITIES == null)
			ENTITIES = HtmlEntities.getEntityTable();
	}

	public String getTitle() {
		return pageTitle;
	}
	
	public ScrollView getHistory() {
		return history;
	}
	
	/**
	 * Styles are applied under updateLock and nodes are rebuilt under this page's monitor, so a
	 * stylesheet arriving through setValue cannot change rules while they are being applied; the
	 * node list is replaced before body is laid out again.
	 */
	void relayout() {
		synchronized (updateLock) {
			dirty = false;
			body.applyStyles(updateLock,new Vector());
		}

		synchronized (this) {
			layoutPending = false;

			nodes = new Vector();
			layoutNode(body,new boolean[]{false,true});
			reset();
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}
	
	/**
	 * When the superclass leaves the key unhandled, a repeat count of 7 takes the node from the
	 * focused TextBlock or BaseElement; otherwise the key is matched against accessKeys as a
	 * character and then as a digit. The method returns -2 once a link is followed and -1 when
	 * neither the node nor any ancestor carries href.
	 */
	@Override
	public int getEventIndex(KeyPress keypress) {
		int event = super.getEventIndex(keypress);
		
		if (event == -1) {
			HtmlNode node = null;
			String link;
			
			if (keypress.getRepeatCount() == 7) {
				Widget target = getFocusTarget();
				if (target instanceof TextBlock)
					node = ((TextBlock) target).getNode();
				else if (target instanceof BaseElement)
					node = ((BaseElement) target).getNode();
			} else {
				node = (HtmlNode) accessKeys.get(new Character(keypress.asChar()));
				if (node == null)
					node = (HtmlNode) accessKeys.get(new Character((char) ('0' + keypress.digitValue())));
			}
			
			if (node == null)
				return -1;
			
			link = node.getAttribute("href");
			
			// look for a link on the enclosing nodes
			while (link == null) {
				if ((node = node.getParent()) == null)
					return -1;
		
				link = node.getAttribute("href");
			}
	
			// A leading # is an in-page anchor, so "#top" scrolls to the element with id top
			// instead of issuing a request.
			if (link.startsWith("#"))
				scrollTo(link.substring(1));
			else
				listener.onResourceRequest(this,1,resolveUrl(link.trim()),1,null);
			
			event = -2;
		}
		return event;
	}

	/**
	 * An active motion moves focus to the point and then passes KeyPress.of(7) to getEventIndex,
	 * so a link there can be followed; a cancel only moves focus, and both consume the event with
	 * -2.
	 */
	@Override
	protected int hitTestPrimary(MotionSample motion, int posX, int posY) {
		if (motion.isMotionActive()) {
			canShiftTo(posX, posY);		
			getEventIndex(KeyPress.of(7));
			return -2;
		} 
		
		if (motion.isActionCancel()) {
			canShiftTo(posX,posY);
			return -2;
		} 
		
		return -1;
	}
	
	/**
	 * Returns the cached value for the id resolved against baseUrl, or null. When the value is
	 * missing and a requester is given, the requester is queued and only the first one queued
	 * triggers a listener request, so two images on the same URL cause one load and both receive
	 * the result. A null requester only polls the cache.
	 */
	public Object requestValue(String id, int priority, Object requester) {
		id = UrlCodec.resolve(baseUrl, id);

		Object value = values.get(id);
		
		if (value == null && requester != null) {
			Vector needy = (Vector) pendingValues.get(id);
			
			if (needy == null)
				pendingValues.put(id, needy = new Vector());
				
			needy.addElement(requester);
			
			// only the first requester triggers a load
			if (needy.size() == 1)
				listener.onResourceRequest(this, 1, id, priority, null);
		}
		
		return value;
	}
	
	/**
	 * Relaxed parsing lets malformed HTML still produce a tree. When no body exists, a new one is
	 * appended to html, and the root's element children other than html, plus its text children,
	 * are moved into it.
	 */
	public HtmlPage load(InputStream markup, String encoding) throws IOException {
		HtmlNode rootNode, html;
		
		try {
			rootNode = new HtmlNode(this,"");

			KXmlParser parser = new KXmlParser();

			parser.setInput(markup, encoding);
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			
			for (int i = 0; i < ENTITIES.length; i += 2)
				parser.defineEntityReplacementText(ENTITIES[i], ENTITIES[i + 1]);

			rootNode.parse(parser);
			
			html = rootNode.findChild("html");
			if (html == null) {
				html = new HtmlNode(this,"html");
			}
			
			body = html.findChild("body");
			if (body == null) {
				body = new HtmlNode(this,"body");
				html.appendChild(body);

				for (int i = 0; i < rootNode.getChildCount(); i++)
					switch (rootNode.getChildType(i)) {
						case 1:
							if (!rootNode.getChild(i).getTagName().equals("html"))
								body.appendChild(rootNode.getChild(i));
							break;
						case 2:
							body.appendChild(rootNode.childText(i));
					}
			} 
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// A parse error reaches the caller as an IOException.
			throw new IOException(e.toString());
		}

		// html is detached from the parse root before styles are applied and the page is laid out
		// at its current width.
		html.setParent((HtmlNode) null);
		
		relayout();
		layout(getWidth(),null,false);
		return this;
	}

	/**
	 * source must equal the resolved URL passed to onResourceRequest, because pendingValues is
	 * keyed by it. String data is added as stylesheet text and forces a relayout. Image data goes
	 * to every waiter: a BaseElement takes it as its image, and an Image[] holder receives it in
	 * slot 0. Either way the data is cached in values for later requestValue calls.
	 */
	public void setValue(String source, Object data) {
		if (data instanceof String) {
			dirty = false;
			synchronized (updateLock) {
				updateLock.put(this, source, (String) data);
			}

			relayout();
		} else if (data instanceof Image) {
			Vector needy = (Vector) pendingValues.get(source);
			
			if (needy != null) {
				Image img = (Image) data;
				// Removing the entry before delivery means a later request for the same URL hits
				// the cache instead of queueing.
				pendingValues.remove(source);
				
				for (int i = 0; i < needy.size(); i++) {
					Object next = needy.elementAt(i);
					
					if (next instanceof BaseElement) {
						((BaseElement) next).image = img;
						((BaseElement) next).reset();
					} else if (next instanceof Image[]) {
						((Image[]) next)[0] = img;
						refresh();
					}
				}
			}
		}
		
		values.put(source, data);
	}

	/**
	 * A null or blank query matches. Otherwise matching is by substring on the lowercased text, so
	 * "screen, print" matches, while "handheld" counts only when the page was built with handheld
	 * false.
	 */
	public boolean matchesMedia(String media) {
		if (media == null || media.trim().length() == 0)
			return true;

		media = media.toLowerCase();

		return media.indexOf("all") != -1 || media.indexOf("screen") != -1 || (media.indexOf("handheld") != -1 && !handheld);
	}

	/**
	 * Unknown anchors are ignored.
	 */
	public void scrollTo(String anchor) {
		Widget node;
		if ((node = (Widget) elementsById.get(anchor)) != null) {
			if (history != null)
				history.updateChildBounds(node);
			node.focusIfAble();
		}
	}

	/**
	 * Layout is deferred to the first paint after it is invalidated. On handheld pages whose
	 * content, measured against 960, is wider than the view, the view widens to 760, or to 960
	 * when the content exceeds 760: content 800 on a 320 view gives 960, and content 500 gives
	 * 760.
	 */
	@Override
	public void paintContent(Canvas2 canvas, int x, int y) {
		if (body == null || (body.getContext()) == null)
			return;
		
		if (!laidOut) {
			int currentWidth = fitWidth(960);

			if (currentWidth > viewWidth && handheld)
				viewWidth = currentWidth > 760 ? 960 : 760;
			
			layout(viewWidth, null,false);			
			refresh();
		}

		super.paintContent(canvas, x, y);
	}
	
	public String resolveUrl(String relativeUrl) {
		return UrlCodec.resolve(baseUrl, relativeUrl);
	}

	/**
	 * An unbounded width of Integer.MAX_VALUE is replaced with 960 so the page still wraps.
	 */
	@Override
	public void onLayoutChanged(int availWidth, int availHeight) {
		viewWidth = availWidth == Integer.MAX_VALUE ? 960 : availWidth;
		setWidth(viewWidth);
		reset();
	}
}
