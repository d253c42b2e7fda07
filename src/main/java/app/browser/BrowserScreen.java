/*
 * Builds a scrollable widget list from a PanelModel and sends the user's actions on it back
 * through a Callback. initialize must run first: it creates the scroll panel, takes its child list
 * as painter, and picks a builder by state.type (dialog, table, summary or HTML), which appends
 * widgets to painter. Key input goes through handleKey, then layout.getEventIndex, then
 * handleKeyWithState, and touch input goes through processInput. Both paths can reach
 * isActionFocused, which passes the focused widget's action to dialogs.onResult. HTML pages report
 * resource needs back through onResourceRequest, and star badges report changes through
 * onItemChanged.
 */
package app.browser;


import app.core.AppContext;
import app.dialog.DialogModel;
import logging.Logger;
import app.browser2.PlaceActionLayer;
import app.panel.ItemList;
import app.panel.LinkItem;
import app.panel.PanelModel;
import app.panel.RatingRow;
import app.panel.RowItem;
import app.panel.SummaryModel;
import app.panel.TextModel;
import app.net.EventBus;
import app.favorites.StarCheckBox;
import app.images.LazyImageView;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.FontPool;
import app.model.Route;
import app.model.StringTable;
import app.model.StringsRequest;
import app.model.TaggedField;
import app.text.Canvas2;
import app.text.Font;
import app.text.FontFactory;
import app.ui.ImageView;
import app.ui.LinearLayout;
import app.ui.ListContainer;
import app.ui.OutlinedPanel;
import app.ui.ScrollingMenuBar;
import app.ui.TextBlock;
import app.ui.TextWidget;
import app.ui.Widget;
import app.ui.WidgetContainer;
import app.ui4.Callback;
import app.ui4.CanvasBounds;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.ItemInfo;
import app.ui4.NamedKey;
import app.ui4.RouteLegs;
import app.ui4.SettingsKeys;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiBuilder;
import app.ui4.UiHelper;
import app.widget.BaseTextItem;
import app.widget.CalloutView;
import app.widget.ColumnList;
import app.widget.IconPanel;
import app.widget.LabeledProgressBar;
import app.widget.TextComponent;
import app.widget.ToggleButton;
import app.widget.TruncatedLabel;
import html.TextUtil;
import html2.HtmlPage;
import html2.InputElement;
import html2.PageListener;

import perf.PerfTimer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Rendering engine turns a data model into one or more screens.
 */
public class BrowserScreen implements ItemListener, PageListener {
	/**
	 * Scroll key characters read by handleSelectKey; they are public and not final, so other code
	 * can reassign them.
	 */
	public static char spaceKey = ' ';
	public static char lowerTKey = 't';
	public static char upperTKey = 'T';
	public static char zeroKey = '0';
	public static char twoKey = '2';

    // different color schemes for context menu buttons
    private static final int[][] focusBorderColors = new int[][] {
    	{ 0xfffffd, 0xfefff5, 0xfcffe8 }, { 0xfefff5, 0xf3f4c0, 0xd9d17c }, { 0xfcffe8, 0xd7cf7b, 0xe7e3ae }
    };

    /**
     * Together with focusBorderColors, this table and the three below are only handed to
     * TextComponent.setFrame for gap 1 items in buildItem; this class never indexes them itself.
     */
    private static final int[] focusFillColors = {
    	0xfbffde, 0xd1c66e, 0xfafadf
    };

    private static final int[][] focusTextColors = {
    	{ 0xf9ffda, 0xf9feda }, { 0xcfc46d, 0xa1924c }, { 0xf8fadb, 0xf4f2c4 }
    };

    private static final int[][] blurBorderColors = {
    	{ 0xfafee3, 0xafa45e, 0xd2c792 }, { 0xfdfef3, 0xe1e2ac, 0xada35d },
    	{ 0xfffffd, 0xf9faec, 0xeef3d2 }
    };

    private static final int[] blurTextColors = {
    	0xf4f2ca, 0x9f904b, 0xedf4c7
    };

	/**
	 * Shared singletons fetched once at class load; font is the plain font used for width
	 * measurement in addListContent and for text boxes, callouts and labels.
	 */
	protected final static UiHelper screen = UiHelper.getInstance();
	protected final static AppContext settings = AppContext.getInstance();
	protected final static Font font = FontPool.plainFont(false);

	/**
	 * Receives every result through onResult, and onDone from handleKeyWithState;
	 * onResourceRequest casts it to PlaceActionLayer for type 2 requests, so it must be one in
	 * that case.
	 */
	protected Callback dialogs;
	/**
	 * layout is the scroll panel and painter is its child list that all builders append to;
	 * painter is replaced by the selected node whenever layout is a ScrollingMenuBar.
	 */
	protected OutlinedPanel layout;
	protected ListContainer painter;
	/**
	 * checkCancelKey tests this for null, but paintContent uses it directly, so it must be set
	 * before painting.
	 */
	protected ToggleButton scroller;
	private PanelModel state;
	/**
	 * Holds the StarCheckBox built most recently by buildBox; onItemChanged compares by identity,
	 * so only changes to that latest badge are reported.
	 */
	private StarCheckBox badge;

	/**
	 * Only stores its arguments; no widgets exist until initialize is called.
	 */
	public BrowserScreen(PanelModel state, Callback dialogs) {
		this.state = state;
		this.dialogs = dialogs;
	}

	/**
	 * Must be called before any input or paint method, because those use layout and painter, which
	 * are set here.
	 */
	public void initialize() {
		layout = UiBuilder.createScrollPanel(false, true, AppContext.getInstance().isTouchUi());
		painter = (ListContainer)layout.getChild();

		/*** here we create view of what is in the state ***/
		switch (state.type) {
			case 1:
				addContainer((DialogModel)state, painter);
				break;
			case 3:
				addTableContent((ItemList)state, painter);
				break;
			case 4:
				addListContent((SummaryModel)state, painter);
				break;
			case 5:
				addHtmlContent((TextModel)state, painter);
				break;
		}

		// Runs after the builder so the list size matches the children just added.
		painter.shrinkToFit();
	}

	@Override
	public void onItemChanged(MenuItem2 menuItem, Object component) {
		if (component == badge) {
			if (badge.isChecked()) {
		        dialogs.onResult(1400, 0, null);
			}
			else dialogs.onResult(1401, 0, null);
		}
	}

	@Override
	public void onElementsChanged(InputElement element, Vector elements, int type) {}

	/**
	 * Show dialog with field.
	 * @return <code>true</code> if event was processed
	 */
	protected boolean showDialog(ItemInfo info, String text) {
		// can create dialog if operation is complete
    	if (info.hasAction()) {
    		try {
    	        return dialogs.onResult(info.getActionId(), info.getActionData(), text);
    		}
    		catch (Throwable e) {
    			// OutOfMemory exception etc
    			Logger.log("MidpDialog", e);
    		}
    	}
    	return false;
	}

	/**
	 * Add dialog item and optional actions.
	 */
	protected void addContainer(DialogModel content, ListContainer parent) {
		// add actions
		if (content.actions != null) {
			addBlock(content.actions.first, parent);
			UiBuilder.addDivider(parent, 1);
			addBlock(content.actions.second, parent);
		}

		switch (content.subtype) {
		case 3:
			centerChildren(content, parent);
			break;
		case 9:
			addChildren(content, parent);
			break;
		case 16:
			addInlineChildren(content, parent);
			// vertical align
			int bottom = parent.getChild(parent.getChildCount() - 1).getBottom();
			int y = (parent.getBottom() - bottom) / 2;
			if (y > 0) {
				parent.getChild(0).setY(parent.getChild(0).getY() + y);
			}
			break;
		default:
			addInlineChildren(content, parent);
		}
		// focus the first item if the primary action is visible
		addHighlight(content, parent);
	}

	/**
	 * Add header, progress bars, table and footer.
	 */
	protected void addListContent(SummaryModel content, ListContainer parent) {
		// Builds the summary line, one progress bar per rating row, an optional description
		// between dividers, and a trailing link label; each divider is a quarter of the font
		// height.
		UiBuilder.addDivider(parent, font.getHeight() / 4);
		buildTextLine(content.summary, parent);
		// The label column width is the wider of the two string-table texts, so every bar reserves
		// the same label space and the bars line up.
		int labelSize = Math.max(font.stringWidth(TextUtil.format(StringTable.getString(579), new String[] { "8" })),
				font.stringWidth(StringTable.getString(583)));

		// add progress bars
		if (content.items != null) {
			UiBuilder.addDivider(parent, font.getHeight() / 4);
			int maxValueSize = 0;
			for (int i = 0; i < content.items.length; i++) {
				// The widest status text sets a shared value column width for all bars.
				maxValueSize = Math.max(maxValueSize, font.stringWidth(content.items[i].status));
			}
			// Bars are at most 240 pixels wide, or narrower when the container is.
			int barSize = Math.min(240, UiBuilder.widthOf(parent));
			for (int i = 0; i < content.items.length; i++) {
				RatingRow item = content.items[i];
				parent.addChild(new LabeledProgressBar(barSize,
							font, Math.max(1, 1), labelSize, maxValueSize,
							item.label, item.status, item.progress));
			}
		}
		if (content.description != null) {
			UiBuilder.addDivider(parent, font.getHeight() / 4);
			buildTextLine(content.description, parent);
			UiBuilder.addDivider(parent, font.getHeight() / 4);
		}
		buildLabelFromInfo(content.link, parent);
	}

	/**
	 * Add all items, starting a new section where the layout mode changes.
	 */
	protected void addInlineChildren(DialogModel content, ListContainer parent) {
		// oldLayout starts at 0, so the first item gets a blank section before it when its
		// layoutMode is nonzero. Example: modes 0,0,2,2,0 insert blanks before the third and fifth
		// items.
		int oldLayout = 0;
		for (int i = 0; i < content.size(); i++) {
			buildItem(content.getItem(i), parent, oldLayout);
			oldLayout = content.getItem(i).layoutMode;
		}
	}

	/**
	 * Add model items as one component to list.
	 */
	protected Widget buildItem(ComponentSpec item, ListContainer parent, int oldLayout) {
		// Chooses the widget kind from item.gap and appends it to parent; the returned widget is
		// whatever was added, or null where buildLabel adds nothing.
		if (oldLayout != item.layoutMode) {
			// start new section
			UiBuilder.addBlank(parent);
		}
		switch (item.gap) {
		case 1:
			TextComponent box = buildTextBox(item, parent, false);
			// Gap 1 boxes start selected and get the focus and blur colour frame.
			box.setSelected(true);
			box.setFrame(
					focusBorderColors, focusFillColors, focusTextColors, blurBorderColors, blurTextColors);
			return box;
		case 2:
			// Gap 2 with no keys becomes an empty blank instead of a text block.
			if (item.items != null && item.items.length > 0) {
				return UiBuilder.addSpacer(parent, 
					new TextBlock(0, 0, parent.getVisibleWidth(), UiHelper.getFonts(item.items),
							getTextLines(item), UiHelper.getColors(item.items)), 0xFF000000);
			}
			return UiBuilder.addBlank(parent);
		case 3:
			return buildRouteLegs((RouteLegs)item, parent);
		case 4:
		case 9:
		case 12:
		case 13:
			return buildBlock(item, parent);
		case 8:
			// Gap 8 items with action id 5 become a one-line label; the rest become text boxes.
			if (item.getActionId() == 5) {
				return buildLabel(item, parent);
			}
			return buildTextBox(item, parent, false);
		case 10:
		case 15:
			return buildTextBox(item, parent, true);
		case 11:
			return buildLabel(item, parent);
		case 16:
			return buildBox(item, parent, false, true);
		default:
			// Unlisted gaps give a text box when actionable, otherwise a box that lays itself out
			// again on change.
			if (item.isActionable()) {
				return buildTextBox(item, parent, false);
			}
			return buildBlockItem(item, parent, true);
		}
	}

	/**
	 * Handles scroll keys when the state is a dismissable dialog.
	 * @return <code>true</code> if event was processed
	 */
	protected static boolean handleFormKey(KeyPress e, ListContainer painter, PanelModel state) {
		// Scroll keys are taken only for type 1 models whose dialog is dismissable.
		if (state.type == 1 && ((DialogModel)state).dismissable) {
			return handleSelectKey(e, painter);
		}
		return false;
	}
	
	/**
	 * Moves focus forward or back for the scroll keys.
	 * @return <code>true</code> if event was processed
	 */
	public static boolean handleSelectKey(KeyPress e, ListContainer painter) {
		// handle alternate keys
		char scrollDownKey = spaceKey;
		char scrollUpKey = lowerTKey;
		char scrollUpKey2 = upperTKey;
		if (!AppContext.altKeyLayout) {
			scrollDownKey = zeroKey;
			scrollUpKey = twoKey;
		}

		if (e.asChar() == scrollDownKey) {
			// The key is reported handled whatever getEventIndex returns; the upward move also
			// syncs the scroll position to the viewport.
			painter.getEventIndex(KeyPress.of(2));
			return true;
		}
		else if (e.asChar() == scrollUpKey || e.asChar() == scrollUpKey2) {
			painter.getEventIndex(KeyPress.of(1));
			painter.syncScrollFromViewport();
			return true;
		}
		return false;
	}

	/**
	 * Catch cancel button click here.
	 * @param e
	 * @return -2 if the cancel button was pressed, otherwise -1
	 */
	protected int checkCancelKey(MotionSample e) {
		// Scroller index 3 is the cancel button: it sends result 1 with -1 and returns -2 so
		// processInput skips the layout.
		if (scroller != null) {
			int event = scroller.getIndexAt(e);
			if (event == 3) {
				dialogs.onResult(1, -1, null);
				return -2;
			}
		}
		return -1;
	}

	/**
	 * Returns -2 when the event was consumed, either by cancel or by a focused action that handled
	 * it, -3 for a click nothing handled, or the layout's own index.
	 */
	public int processInput(MotionSample e) {
		int result = checkCancelKey(e);
		if (result != -2) {
			result = layout.getIndexAt(e);
			// get column container
			if (layout instanceof ScrollingMenuBar) {
				// Refreshes painter before isActionFocused reads the focused child, so a column
				// switch is seen.
				painter = (ListContainer)((ScrollingMenuBar)layout).getSelectedNode();
			}
			// check for button click
			if (result == -3) {
				if (isActionFocused()) {
					result = -2;
				} else {
					result = -3;
				}
			}
		}
		return result;
	}

	/**
	 * Tests the focused child's type and passes its action to the callback; labels send their
	 * non-empty URL with result 5, the other kinds go through showDialog. Any other type, or no
	 * focus, returns false.
	 */
	private boolean isActionFocused() {
		Widget focused = painter.getFocusedChild();
		if (focused != null) {
			if (focused instanceof TextComponent) {
				TextComponent button = (TextComponent)painter.getFocusedChild();
				ComponentSpec info = button.getStyle();
				if (info != null && showDialog(info, button.getText())) {
					return true;
				}
			}
			else if (focused instanceof TruncatedLabel) {
				TruncatedLabel button = (TruncatedLabel)painter.getFocusedChild();
				if (!TextUtil.isEmpty(button.getUrl()) && dialogs.onResult(5, -1, button.getUrl())) {
					return true;
				}
			}
			else if (focused instanceof IconPanel) {
				IconPanel button = (IconPanel)painter.getFocusedChild();
				ComponentSpec info = button.getStyle();
				if (info != null && showDialog(info, button.getText())) {
					return true;
				}
			}
			else if (focused instanceof CalloutView) {
				ItemInfo info = ((CalloutView)painter.getFocusedChild()).getPrimaryInfo();
				if (info != null && showDialog(info, null)) {
					return true;
				}
			}
			else if (focused instanceof ColumnList) {
				ItemInfo info = ((ColumnList)painter.getFocusedChild()).getStyle();
				if (info != null && showDialog(info, null)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Add model items as one component each to list.
	 */
	private void addChildren(DialogModel content, ListContainer parent) {
		// Each item becomes a callout on its own, with no second item and no fading of empty
		// labels.
		int size = content.items.size();
		for (int i = 0; i < size; i++) {
			buildFormField((ComponentSpec)content.items.elementAt(i), null, false, parent);
		}
	}

	/**
	 * Add items as boxes and center them horizontally on their widest one.
	 */
	private void centerChildren(DialogModel content, ListContainer parent) {
		// first is the child count before building, so only children added in this call are moved.
		// Example: width 240 and widest box 160 give x = 40. Children whose flags equal 4 keep
		// their position.
		int width = UiBuilder.widthOf(parent);
		int count = content.size();
		int first = parent.getChildCount();
		int maxWidth = 0;
		for (int i = 0; i < count; i++) {
			ComponentSpec item = content.getItem(i);
			// Items with gap 6 are built with centred content.
			int itemWidth = buildBox(item, parent, false, item.gap == 6).getWidth();
			if (itemWidth > maxWidth) {
				maxWidth = itemWidth;
			}
		}
		int x = (width - maxWidth) / 2;
		int last = parent.getChildCount();
		for (; first < last; first++) {
			Widget child = parent.getChild(first);
			if (child.getFlags() != 4) {
				child.setX(x);
			}
		}
	}

	/**
	 * Show single item as a block if it is present.
	 */
	private void addBlock(ComponentSpec item, ListContainer parent) {
		if (item != null) {
			buildBlockItem(item, parent, true);
		}
	}

	/**
	 * Show single item as a box.
	 * @param addTextItem whether the box is laid out again on change
	 */
	protected Widget buildBlockItem(ComponentSpec item, ListContainer parent, boolean addTextItem) {
		return buildBox(item, parent, addTextItem, false);
	}

	/**
	 * Add compact item with optional image, badge and icon.
	 */
	protected Widget buildBox(ComponentSpec item, ListContainer parent, boolean autoSize, boolean centered) {
        LinearLayout box = new LinearLayout(true, 4);
        UiBuilder.addChild(parent, box);
        if (autoSize) {
        	box.setRelayoutOnChange(true);
        }
        if (centered) {
        	box.setAlignment(1);
        }
        int maxWidth = UiBuilder.widthOf(parent) - 8;

        // add background image
        Widget bitmap = getBackground(item);
        if (bitmap != null) {
        	box.addChild(bitmap);
        	maxWidth -= bitmap.getWidth() + 4;
        }

        // measure right icon
        TextWidget icon = buildIcon(item);
        if (icon != null) {
        	maxWidth -= icon.getWidth() + 4;
        }

        // create right badge if any
        if (item.visible) {
        	// The badge field is replaced on every visible item, and this screen becomes the
        	// badge's listener.
        	badge = new StarCheckBox(UiHelper.createFont(TypeTag.SMALL_TEXT), "");
        	badge.setChecked(item.enabled);
        	badge.setWidth(badge.getPreferredWidth());
        	badge.setChangeAction(SettingsKeys.setting09);
        	badge.setListener(this);
        	maxWidth -= badge.getPreferredWidth();
        }

        // add multi-line text block
        String[] text = getTextLines(item);
        if (text != null) {
        	TextBlock block = new TextBlock(0, 0, maxWidth,
            		getFonts(item), text, item.wrapping);
        	if (!autoSize) {
        		// find the narrowest width that keeps the original height
        		int maxHeight = block.getHeight();
        		int contentHeight = block.getContentHeight();
        		// The width starts at the value of contentHeight and grows by 1 until the block's
        		// height is back to the height measured at maxWidth, or the value passes maxWidth.
        		do {
            		block.setWidth(contentHeight);
            		contentHeight += 1;
        		}
        		while (block.getHeight() != maxHeight && contentHeight <= maxWidth);
        	}
        	else {
        		block.setWidth(maxWidth);
        	}
            if (centered) {
            	block.setAlign(1);
            }
        	box.addChild(block);
        }

        // actually add right badge if any
        if (item.visible) {
        	box.addChild(badge);
        }

        // add right icon
        if (icon != null) {
        	if (centered) {
        		icon.setAlignment(1);
        	}
            box.addChild(icon);
        }
        return box;
	}

	/**
	 * Add a text component for the item.
	 */
	protected static TextComponent buildTextBox(ComponentSpec container, ListContainer parent, boolean alignTextTop) {
		// Items without a background get an empty ImageView, so TextComponent always receives an
		// image view; the box is enabled only when the item is actionable.
		ImageView background = getBackground(container);
		ImageView image = background == null ? new ImageView(null) : background;
		int maxWidth = UiBuilder.widthOf(parent);
		String resultHeader = getHref(container);
		TextComponent box = new TextComponent(0, 0, maxWidth, 4, 4, font,
				resultHeader,
				alignTextTop, getSpacing(container), getSpacing(container),
				getFonts(container),
				image, container);
		box.setEnabled(container.isActionable());
		parent.addChild(box);
		return box;
	}

	/**
	 * Add a callout for a pair of items.
	 */
	protected static CalloutView buildFormField(ComponentSpec first, ComponentSpec second, boolean fadeEmptyLabel, ListContainer parent) {
		// The callout takes the full parent width and is appended directly.
		int maxWidth = UiBuilder.widthOf(parent);
		CalloutView box = new CalloutView(0, 0, maxWidth, font, first, second, fadeEmptyLabel);
		parent.addChild(box);
		return box;
	}

	/**
	 * Build first and last travel legs in a box.
	 */
	private static Widget buildRouteLegs(RouteLegs legs, ListContainer parent) {
		int maxWidth = UiBuilder.widthOf(parent);
		LinearLayout box = new LinearLayout(false, 4);
		// add first leg
		NamedKey first = legs.getFirstLeg();
		if (first != null) {
			String description = first.name;
        	if (legs.legs.length > 0) {
        		description += (" " + legs.legs[0].name);
        	}
        	TextWidget widget = new TextWidget(0, 0,
        		maxWidth - 6 * 2, UiHelper.createFont(first.kind), description);
        	widget.setColor(0xFF2A4568);
        	box.addChild(widget);
        }

        // add last leg
        NamedKey last = legs.getLastLeg();
        Font secondFont = FontFactory.wrapFont(UiHelper.createFont(last.kind), last.name, 1, 1);
       	TextWidget widget = new TextWidget(0, 0, maxWidth - 6 * 2, secondFont, last.name);
       	box.addChild(widget);

       	// wrap so the box can be used as an action
       	IconPanel actor = UiBuilder.addAction(parent, box);
       	actor.setEnabled(legs.isActionable());
       	actor.setStyle(legs);
		return box;
	}


	/**
	 * Add a text line for the key, if any.
	 */
	protected static TextWidget buildTextLine(NamedKey item, ListContainer parent) {
		// Returns null, adding nothing, when the key is null.
		return item != null ? addTextItem(UiHelper.createFont(item.kind), item.name,
				parent, UiBuilder.widthOf(parent)) : null;
	}

	/**
	 * Set a header or action item.
	 */
	protected static TextWidget addTextItem(Font font, String text, WidgetContainer parent, int maxWidth) {
		TextWidget item = null;

		if (!TextUtil.isEmpty(text)) {
			item = new TextWidget(0, 0, maxWidth, font, text);
			item.setEffects(screen.getMainLayout());
			item.setSize(maxWidth, item.getHeight());
			item.setColor(font.getColor());
			parent.addChild(item);
		}
		return item;
	}

	/**
	 * Focus the first visible item if the primary action is visible.
	 */
	protected void addHighlight(DialogModel dialog, ListContainer parent) {
		// Needs a visible first action; if the list has no visible child, focus stays as it is.
		if (dialog.actions != null && dialog.actions.first != null && dialog.actions.first.visible) {
			Widget item = UiBuilder.getVisibleAt(parent, 0);
			// Not always can change focus
			if (item != null) {
				parent.tryFocus(item);
			}
		}
	}

	/**
	 * Get size of spaces or line elements.
	 */
	private static int getSpacing(ComponentSpec item) {
		// A columnCount of -1 becomes a spacing of 0; any other value is used as it is.
		return item.columnCount != -1 ? item.columnCount : 0;
	}

	/**
	 * Colors of the item's keys.
	 */
	private static int[] getColumnWidths(ComponentSpec item) {
		// Null when the item has no keys; otherwise the keys' colours, passed to the TextBlock
		// built in buildBlock.
		return item.items == null ? null : UiHelper.getColors(item.items);
	}

	/**
	 * Fonts of the item's keys.
	 * @return <code>null</code> if no items defined
	 */
	private static Font[] getFonts(ComponentSpec item) {
		return item.items == null ? null : UiHelper.getFonts(item.items);
	}

	/**
	 * Texts of the item's keys.
	 * @return <code>null</code> if no items defined
	 */
	protected static String[] getTextLines(ComponentSpec item) {
		// An empty key array counts as null, so callers that test for null skip the text block.
		return item.items == null || item.items.length == 0 ? null : UiHelper.getTexts(item.items);
	}

	/**
	 * Labels of all keys joined.
	 */
	protected static String getHref(ComponentSpec item) {
		return item.items == null ? null : UiHelper.joinLabels(item.items);
	}

	/**
	 * Get background image.
	 */
	private static ImageView getBackground(ComponentSpec item) {
		// Order of choice: no leftEdge gives null; a left-edge bitmap gives a view sized to that
		// bitmap; otherwise a lazily loaded image when a source is set; otherwise null.
		ImageView icon = null;
		TextSpan value = item.leftEdge;
		if (value == null) {
			return null;
		}
		if (icon == null && item.hasLeftEdge()) {
			icon = new ImageView(value.bitmap);
	        icon.setSize(value.bitmap.getWidth(), value.bitmap.getHeight());
		}
		if (icon == null && value.source != null) {
			icon = new LazyImageView(value.source, value.colorSource);
		}
		return icon;
	}

	/**
	 * Image with text block and optional icons, wrapped as one action.
	 */
	private static Widget buildBlock(ComponentSpec item, ListContainer parent) {
		// Items without a background image fall back to a plain text box. Otherwise image, text,
		// icon and caption are set side by side inside an action panel, and that panel is
		// returned.
		ImageView background = getBackground(item);
		Widget result;
		if (background == null) {
			result = buildTextBox(item, parent, false);
		}
		else {
			// The image is at least item.rowCount pixels wide.
			background.setWidth(Math.max(item.rowCount, background.getPreferredWidth()));
			LinearLayout box = new LinearLayout(true, 4);
			box.setRelayoutOnChange(true);
			TextWidget icon = buildIcon(item);
			int iconWidth = icon != null ? icon.getWidth() + 12 : 0;
			ImageView caption = buildCaption(item);
			int captionWidth = caption != null ? caption.getWidth() + 12 : 0;
			// Each optional part takes its width plus 12. Example: parent 240, image 48, icon 20,
			// no caption gives 240-48-12-32 = 148.
			int textWidth = UiBuilder.widthOf(parent) - background.getWidth() - 12 - iconWidth - captionWidth;
			TextBlock block = new TextBlock(0, 0, textWidth, getFonts(item), getTextLines(item),
					getColumnWidths(item), item.wrapping);
			// vertically center text next to a taller image
			if (background.getHeight() > block.getHeight()) {
				// Subtraction binds tighter than the shift, so this is half the height difference.
				// Example: image 60 and text 20 give y = 20.
				block.setY(background.getHeight() - block.getHeight() >> 1);
			}
			box.addChild(background);
			box.addChild(block);
			if (icon != null) {
				box.addChild(icon);
			}
			if (caption != null) {
				box.addChild(caption);
			}
			IconPanel panel = UiBuilder.addAction(parent, box);
			result = panel;
			panel.setEnabled(item.isActionable());
			panel.setStyle(item);
		}
		return result;
	}

	/**
	 * Used for right side icons.
	 */
	private static TextWidget buildIcon(ComponentSpec node) {
		// Null when the item has no second key.
		TextWidget icon = null;
		if (node.second != null) {
			icon = new TextWidget(UiHelper.createFont(node.second.kind), node.second.name);
			icon.setColor(UiHelper.getColorFor(node.second.kind));
			// we want get width of this string
			icon.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
			icon.fitWidth();
		}
		return icon;
	}

	/**
	 * Image shown after the text.
	 */
	private static ImageView buildCaption(ComponentSpec node) {
		ImageView icon = null;
		// The caption is as wide as its bitmap, or its preferred width if that is larger.
		if (node.hasRightEdge()) {
			icon = new ImageView(node.rightEdge.bitmap);
			icon.setWidth(Math.max(node.rightEdge.bitmap.getWidth(), icon.getPreferredWidth()));
		}
		return icon;
	}

	/**
	 * Compact one-line text box.
	 */
	protected static TruncatedLabel buildLabel(ComponentSpec node, ListContainer parent) {
		// Nothing is added, and null is returned, when the joined labels are null or empty; the
		// label text defaults to those joined labels when the node has no label of its own.
		TruncatedLabel result = null;
		String label = UiHelper.joinLabels(node.items);
		String labelText = node.label;
		if (label != null && label.length() != 0) {
			if (labelText == null) {
				labelText = label;
			}
			result = new TruncatedLabel(4, 0, UiBuilder.widthOf(parent), font, label, labelText,
					4, node);
			parent.addChild(result);
		}
		return result;
	}

	/**
	 * Compact one-line label and value pair.
	 */
	protected static TruncatedLabel buildLabelFromInfo(LinkItem cell, ListContainer parent) {
		// Wraps the link as a spec with one TEXT key holding the link text, label set to the URL,
		// column count 5 and layout mode 11, then builds a label from it; a null cell adds
		// nothing.
		if (cell == null) {
			return null;
		}
		ComponentSpec node = new ComponentBuilder().
				setItems(NamedKey.create(cell.text, TypeTag.TEXT)).
        		setColumnCount(5).setLabel(cell.url).setLayoutMode(11).
        		build();
        return buildLabel(node, parent);
	}

	/**
	 * Add text from data set as one text block.
	 */
	private void addTextRun(NamedKey[] keys, ListContainer parent) {
		// The fonts and texts come from the same keys, so the two arrays line up index by index.
		Font[] fonts = UiHelper.getFonts(keys);
		String[] texts = UiHelper.getTexts(keys);
		parent.addChild(new TextBlock(4, 0, UiBuilder.widthOf(parent), fonts, texts));
	}

	/**
	 * Add one or more columns of data.
	 */
	protected void addTableContent(ItemList content, ListContainer parent) {
		// For each section, its keys become one text block, followed by one label per link; null
		// or empty arrays are skipped.
		for (int i = 0; i < content.sections.length; i++) {
			RowItem row = content.sections[i];
			if (row.keys != null && row.keys.length > 0) {
				addTextRun(row.keys, parent);
			}
			if (row.texts != null && row.texts.length > 0) {
				for (int j = 0; j < row.texts.length; j++) {
					buildLabelFromInfo(row.texts[j], parent);
				}
			}
		}
	}

	/**
	 * Add html content.
	 */
	protected void addHtmlContent(TextModel content, ListContainer parent) {
		// This screen is the page's listener, so resource requests from the page arrive at
		// onResourceRequest.
		final HtmlPage e = new HtmlPage(parent.getVisibleWidth(), this, null, parent, false);
		try {
            final PerfTimer timer = new PerfTimer("html", "html");
            timer.start();
			// The HTML is encoded to UTF-8 bytes and parsed with the same charset; the timer
			// measures only the load.
			e.load(new ByteArrayInputStream(content.content.html.getBytes("UTF-8")), "UTF-8");
            timer.stop();

			// skip a page that only holds an image without content
			boolean isGeneric = false;
			// The page is dropped when its only child is a container holding a single ImageView
			// with no image.
			if (e.getChildCount() == 1 && e.getChild(0) instanceof WidgetContainer) {
				WidgetContainer child = (WidgetContainer)e.getChild(0);
				isGeneric = child.getChildCount() == 1 && child.getChild(0) instanceof ImageView &&
					!((ImageView)child.getChild(0)).hasImage();
			}
			if (!isGeneric) {
				int newWidth = e.fitWidth(parent.getVisibleWidth());
				// The page can only grow to fit its content, never shrink.
				if (e.getWidth() < newWidth) {
					e.setSize(newWidth, e.getHeight());
				}
		        parent.addChild(e);
			}
		}
		catch (IOException ex) {
			Logger.log("HTML", ex);
		}
		// The footer is added even after an IOException, with a blank before it only when
		// something is already in the list.
		if (content.content.hasFooter()) {
			if (parent.getChildCount() > 0) {
				UiBuilder.addBlank(parent);
			}
			addTextRun(content.content.footerItems, parent);
		}
	}

	@Override
	public void onResourceRequest(HtmlPage document, int requestId, String name, int type, byte[] value) {
		// Type 1 sends the name with result 5. Type 2 first looks for a stop with that name whose
		// payload is not empty, decodes it as UTF-8 and sets it directly. A match with an empty
		// payload, or no match, posts a StringsRequest on the event bus. Other types are ignored.
		switch (type) {
		case 1:
			// ask for the text
			dialogs.onResult(5, -1, name);
			break;
		case 2:
			String currentName = name;
            // try to get value prior to pushing it to background
            TaggedField[] sites = ((Route)((PlaceActionLayer)dialogs).getPlace()).getStops();
            for (int i = 0; i < sites.length; i++) {
            	if (sites[i].getName().equals(currentName)) {
            		byte[] payload = sites[i].getPayload();
            		if (payload != null && payload.length > 0) {
            			String reply = new String(payload, 0, payload.length, java.nio.charset.Charset.forName("UTF-8"));
            			document.setValue(currentName, reply);
            			return;
            		}
            		// Stops searching at the first name match even when it has no payload.
            		break;
            	}
            }
            StringsRequest request = new StringsRequest(document, type, name, type, value);
			EventBus.getInstance().post(request);
			break;
		}
	}

	/**
	 * Paints the whole scroll panel at the given offset.
	 */
	public void drawAt(Canvas2 canvas, int x, int y) {
		layout.paint(canvas, x, y);
	}

	public void paintContent(CanvasBounds e) {
		// The scroller is placed just below the layout and sized to the content width and the
		// screen height with offset.
		scroller.setPosition(layout.getX(), layout.getY() + layout.getHeight());
		scroller.setSize(screen.getContentWidth(), screen.getHeightWithOffset());
		scroller.paint(e.getCanvas(), 0, 0);
	}

	/**
	 * Gives -1 when the panel has no child; otherwise the index of the focus target among
	 * painter's visible children.
	 */
	public int getFocusedIndex() {
		return layout.getChild() == null ? -1 :
				UiBuilder.indexOfVisible(painter, layout.getChild().getFocusTarget());
	}

	/**
	 * Gives an empty string, never null, when nothing is focused or the focus is a plain
	 * TextWidget or another type.
	 */
	public String getSelectedText() {
		String text = "";
		Widget child = layout.getChild().getFocusTarget();
		if (child != null) {
			if (child instanceof TextWidget) {
				// plain text widgets have no selectable text
			}
			else if (child instanceof TruncatedLabel) {
				text = ((TruncatedLabel)child).getText();
			}
			else if (child instanceof BaseTextItem) {
				text = ((BaseTextItem)child).getText();
			}
			else if (child instanceof IconPanel) {
				text = ((IconPanel)child).getText();
			}
		}
		return text;
	}

	/**
	 * The order of checks sets priority: exit first, then dialog scroll keys, then action clicks,
	 * then repeat count 8, which calls onDone.
	 */
	protected boolean handleKeyWithState(KeyPress e, int inputIndex) {
		// get column container
    	if (layout instanceof ScrollingMenuBar) {
    		painter = (ListContainer)((ScrollingMenuBar)layout).getSelectedNode();
    	}

		if (inputIndex == -2) { // exit dialog
    		if (layout instanceof ScrollingMenuBar) {
    			// On a ScrollingMenuBar, exit with repeat count 3 or 4 reports the selected column
    			// index as result 2; exit is consumed either way.
    			if (e.getRepeatCount() == 4 || e.getRepeatCount() == 3) {
    				int id = ((ScrollingMenuBar)layout).getSelectedIndex();
    		        dialogs.onResult(2, id, null);
    			}
    		}
        	return true;
		}
		else if (state != null && handleFormKey(e, painter, state)) {
			return true;
		}
		else if (inputIndex == -3) {
            return isActionFocused();
        }
		else if (e.getRepeatCount() == 8) {
	        dialogs.onDone();
	        return true;
		}
		return false;
	}

	/**
	 * This screen has no parent model.
	 */
	public PanelModel getParentItem() {
		return null;
	}

	/**
	 * The index is ignored; only the list's scroll position is synced to the viewport.
	 */
	public void dispatchKey(int index) {
        painter.syncScrollFromViewport();
	}

	public boolean handleKey(KeyPress e) {
		// The layout turns the key into an index first, which handleKeyWithState then reads.
		int inputIndex = layout.getEventIndex(e);
		return handleKeyWithState(e, inputIndex);
	}

	/**
	 * True only when changing the index left a dirty region to repaint.
	 */
	public boolean setFocusIndex(int serial) {
		layout.onIndexChanged(serial);
		return layout.takeDirtyRect() != null;
	}

	/**
	 * Nothing is held that needs resetting.
	 */
	public void reset() {
	}
}
