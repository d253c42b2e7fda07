package app.ui3;

import app.core.AppContext;
import app.common.LongList;
import app.browser.BrowserScreen;
import app.input.Command;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.locationhistory.LocationsRequest;
import app.locationhistory.PageListRequest;
import app.locationhistory.TimelineSyncRequest;
import app.model.FontPool;
import app.model.LifecycleListener;
import app.model.StringTable;
import app.tags.ProtoMessage;
import app.text.FallbackFont;
import app.text.Font;
import app.ui.CheckBox;
import app.ui.ItemsAndResultListener;
import app.ui.ListContainer;
import app.ui.OutlinedPanel;
import app.ui.Widget;
import app.ui4.CanvasBounds;
import app.ui4.SettingsKeys;
import app.ui4.UiBuilder;
import app.ui4.UiHelper;
import app.widget.TextButton;
import app.widget.TextComponent;
import callbacks.MapCallbacks;
import labels.IconLabel;
import labels.MultilineLabel;
import html.TextUtil;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import app.net.EventBus;

public class PageView extends BaseNavState implements ItemListener, LifecycleListener {
	private boolean modified;
	private ItemsAndResultListener listener;
	private OutlinedPanel navigator;
	private ListContainer container;
	private ProtoMessage pageData;
	private long dataTime;
	private ProtoMessage cachedData;
	private long cachedTime;
	// -1 inactive, 0 loading list, 1 list, 2 loading details, 3 details, 4 summary
	private int state = -1;
	private int selectedIndex;
	private final Hashtable pagesByKey = new Hashtable();
	private final Hashtable buttonIndexes = new Hashtable();
	private TextComponent homeButton;
	private TextComponent refreshButton;
	private TextComponent closeButton;
	private TextButton selectAllBox;
	private TextComponent sortButton;
	private TextComponent offlineButton;
	private final Vector addedPages = new Vector();
	private final Vector removedPages = new Vector();
	private MenuItem2[] availableActions = {SettingsKeys.setting03};
	private final Command primaryCommand;
	private final Command secondaryCommand;
	private final Font[] fonts;
	
	protected PageView(final MainController mainController, final MapCallbacks mapCallbacks) {
		super(mainController, mapCallbacks);
		this.primaryCommand = AppContext.getInstance().getItemFactory().createItem(this, StringTable.getString(264), SettingsKeys.setting22, SettingsKeys.setting01);
		this.primaryCommand.setLevel(2);
		this.secondaryCommand = AppContext.getInstance().getItemFactory().createItem(this, StringTable.getString(265), SettingsKeys.setting22, SettingsKeys.setting01);
		this.secondaryCommand.setLevel(8);
		this.fonts = new Font[]{FontPool.plainFont(false), FontPool.greyFont(false)};
	}
	
	private void rebuildMenu() {
		this.refreshContainer();
		final Font tabFont = FontPool.boldFont(false);
		final Font regularFont = FontPool.plainFont(false);
		UiBuilder.addTextWithFont(this.container, StringTable.getString(241), tabFont);
		UiBuilder.addTextWithFont(this.container, StringTable.getString(288), regularFont);
		UiBuilder.addDivider(this.container, 4);
		if (this.cachedData != null) {
			final Enumeration keys = this.pagesByKey.keys();
			while (keys.hasMoreElements()) {
				final CheckBox checkBox = (CheckBox) keys.nextElement();
				if (checkBox.isChecked()) {
					final ProtoMessage pageMessage = (ProtoMessage) this.pagesByKey.get(checkBox);
					String text = pageMessage.getString(5);
					if (TextUtil.isEmpty(text)) {
						text = pageMessage.getString(6);
					}
					UiBuilder.addTextWithFont(this.container, text, regularFont);
				}
			}
		}
		for (int m = 0, size = this.addedPages.size(); m < size; ++m) {
			final String s2 = (String) this.addedPages.elementAt(m);
			UiBuilder.addTextWithFont(this.container, s2, regularFont);
		}
		for (int n = 0, size2 = this.removedPages.size(); n < size2; ++n) {
			final String s3 = (String) this.removedPages.elementAt(n);
			UiBuilder.addTextWithFont(this.container, s3, regularFont);
		}
		UiBuilder.addDivider(this.container, 4);
		this.sortButton = UiBuilder.addCheckbox(this.container, StringTable.getString(581), false, 4);
		this.offlineButton = UiBuilder.addCheckbox(this.container, StringTable.getString(97), false, 4);
	}
	
	private void refreshContainer() {
		this.navigator = UiBuilder.createPanelDefault(false, true);
		this.container = (ListContainer) this.navigator.getChild();
	}
	
	private boolean hasSelection() {
		if (this.pagesByKey != null) {
			final Enumeration keys = this.pagesByKey.keys();
			while (keys.hasMoreElements()) {
				final CheckBox checkBox = (CheckBox) keys.nextElement();
				if (checkBox.isChecked()) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void commitChanges() {
		final Vector vector = new Vector();
		final LongList list = new LongList();
		final Enumeration keys = this.pagesByKey.keys();
		while (keys.hasMoreElements()) {
			final CheckBox checkBox = (CheckBox) keys.nextElement();
			if (checkBox.isChecked()) {
				final ProtoMessage message = (ProtoMessage) this.pagesByKey.get(checkBox);
				if (message.has(4)) {
					vector.addElement(message);
					list.add(message.getLong(4));
				} else {
					this.addedPages.addElement(message.getString(6));
				}
			}
		}
		this.modified |= (!list.isEmpty() || !this.addedPages.isEmpty() || !this.removedPages.isEmpty());
		final Vector vector2 = new Vector();
		for (int m = 0; m < this.addedPages.size(); ++m) {
			vector2.addElement(this.addedPages.elementAt(m));
		}
		final Vector vector3 = new Vector();
		for (int n = 0; n < this.removedPages.size(); ++n) {
			vector3.addElement(this.removedPages.elementAt(n));
		}
		EventBus.getInstance().post(new TimelineSyncRequest(list, vector2, vector3, null, null, null, null, null, this.host));
		if (this.listener != null) {
			this.listener.onItems(vector, this.addedPages);
		}
	}
	
	private int handleCommand(final KeyPress keyPress, final boolean b) {
		if (this.container != null) {
			if (BrowserScreen.handleSelectKey(keyPress, this.container)) {
				return 3;
			}
			if (keyPress.getRepeatCount() == 7) {
				final Widget focusedChild = this.container.getFocusedChild();
				if (focusedChild != null) {
					final Integer n = (Integer) this.buttonIndexes.get(focusedChild);
					if (n != null) {
						this.selectedIndex = n;
						if (this.cachedData == null) {
							this.state = 2;
							this.showLoading();
							final Vector<ProtoMessage> vector = new Vector<ProtoMessage>();
							final LongList list = new LongList();
							this.addMatchingPages(0, 250, vector, list);
							this.addMatchingPages(1, 250, vector, list);
							this.addMatchingPages(2, 20, vector, list);
							this.addMatchingPages(3, 100, vector, list);
							this.addMatchingPages(4, 100, vector, list);
							this.addMatchingPages(5, 100, vector, list);
							this.addUnmatchedPages(100, vector, list);
							EventBus.getInstance()
							        .post(new LocationsRequest(this.host, this, vector, list));
						} else {
							this.state = 3;
							this.showPageDetails();
						}
						return 3;
					}
					if (focusedChild == this.homeButton) {
						this.primaryCommand.setLabel("");
						this.primaryCommand.run();
						return 3;
					}
					if (focusedChild == this.closeButton) {
						this.secondaryCommand.run();
						return 3;
					}
					if (focusedChild == this.refreshButton) {
						return 3;
					}
					if (focusedChild == this.selectAllBox) {
						if (this.hasSelection()) {
							this.state = 4;
							this.rebuildMenu();
						}
						return 3;
					}
					if (focusedChild == this.sortButton) {
						this.commitChanges();
						return 1;
					}
					if (focusedChild == this.offlineButton) {
						this.state = 1;
						this.showPageList();
						return 3;
					}
				}
			}
		}
		if (this.state == 4) {
			if (keyPress.getKeyCode() == 6 || keyPress.getKeyCode() == 7) {
				this.commitChanges();
				return 1;
			}
			if (keyPress.getKeyCode() == 5) {
				this.state = 1;
				this.showPageList();
				return 3;
			}
		}
		if (this.state == 3) {
			if (keyPress.getKeyCode() == 6) {
				if (this.hasSelection()) {
					this.state = 4;
					this.rebuildMenu();
				}
				return 3;
			}
			if (keyPress.getKeyCode() == 5) {
				this.state = 1;
				this.showPageList();
				return 3;
			}
		}
		if (keyPress.getRepeatCount() == 8) {
			switch (this.state) {
			    case 2:
			    case 3:
			    case 4: {
				    this.state = 1;
				    this.showPageList();
				    return 3;
			    }
			}
			return 1;
		}
		if (b) {
			this.navigator.getEventIndex(keyPress);
		}
		if (this.selectAllBox != null) {
			this.selectAllBox.setSelected(this.hasSelection());
		}
		return 3;
	}
	
	private TextComponent createButton(final Font font, final int color, final int colorFocus, final String text) {
		final TextComponent textComponent = new TextComponent(0, 0, this.container.getWidth(), 4, 0, font, text, false);
		textComponent.setColors(color, colorFocus);
		this.container.addChild(textComponent);
		return textComponent;
	}
	
	private void addPageItem(final int n) {
		final ProtoMessage pageMessage = this.cachedData.getMessageAt(3, n);
		final CheckBox titleLabel = new CheckBox(this.fonts[0], "");
		titleLabel.setCheckColor(-14006936);
		final StringBuffer sb = new StringBuffer();
		final String title = pageMessage.getString(5);
		if (!TextUtil.isEmpty(title)) {
			sb.append(title);
			sb.append("\n");
		}
		sb.append(pageMessage.getString(6));
		Widget child = new MultilineLabel(0, 0, this.container.getWidth(), this.fonts[0], sb.toString(), this.fonts, titleLabel, 0);
		if (pageMessage.getBool(8)) {
			child = new IconLabel(UiHelper.getInstance().getMainLayout(), 'u', child);
		}
		titleLabel.setWidth(this.container.getWidth());
		child.setWidth(this.container.getWidth());
		this.container.addChild(child);
		this.pagesByKey.put(titleLabel, pageMessage);
	}
	
	private void addMatchingPages(final int n, final int valueOfMove, final Vector vector, final LongList list) {
		for (int i = 0, numPagesField = this.pageData.getCount(3); i < numPagesField; ++i) {
			final ProtoMessage type = this.pageData.getMessageAt(3, i).getMessage(4);
			if (type.has(1) && type.getInt(1) == n) {
				vector.addElement(type);
				list.add(valueOfMove);
				break;
			}
		}
	}
	
	private void addUnmatchedPages(final int valueOfMove, final Vector vector, final LongList list) {
		for (int i = 0, numPagesField = this.pageData.getCount(3); i < numPagesField; ++i) {
			final ProtoMessage type = this.pageData.getMessageAt(3, i).getMessage(4);
			if (!type.has(1)) {
				vector.addElement(type);
				list.add(valueOfMove);
			}
		}
	}
	
	private void addPageButton(final Font font, final int n, final String text) {
		final TextComponent button = this.createButton(font, -12885085, -12885085, text);
		this.buttonIndexes.put(button, new Integer(n));
	}
	
	private static boolean samePageType(final ProtoMessage protoMessage, final ProtoMessage protoMessage2) {
		if (protoMessage.has(1)) {
			if (!protoMessage2.has(1)) {
				return false;
			}
			if (protoMessage.getInt(1) != protoMessage2.getInt(1)) {
				return false;
			}
		} else {
			if (protoMessage2.has(1)) {
				return false;
			}
			if (protoMessage.getLong(2) != protoMessage2.getLong(2)) {
				return false;
			}
		}
		return true;
	}
	
	private void setData(final ProtoMessage pageData) {
		this.pageData = pageData;
		this.dataTime = AppContext.getInstance().getClock().now();
		for (int n = 0, numPagesField = this.pageData.getCount(3); n < numPagesField; ++n) {
			final ProtoMessage pageMessage = this.pageData.getMessageAt(3, n);
			final ProtoMessage type = pageMessage.getMessage(4);
			if (type.has(1)) {
				switch (type.getInt(1)) {
				    default: {
					    // unknown page types are dropped
					    this.pageData.remove(3, n);
					    --n;
					    --numPagesField;
					    break;
				    }
				    case 5: {
					    pageMessage.setString(5, StringTable.getString(281));
					    break;
				    }
				    case 4: {
					    pageMessage.setString(5, StringTable.getString(282));
					    break;
				    }
				    case 0: {
					    pageMessage.setString(5, StringTable.getString(280));
					    break;
				    }
				    case 3: {
					    pageMessage.setString(5, StringTable.getString(283));
					    break;
				    }
				    case 2: {
					    pageMessage.setString(5, StringTable.getString(284));
					    break;
				    }
				    case 1: {
					    pageMessage.setString(5, StringTable.getString(285));
					    break;
				    }
				}
			}
		}
		switch (this.state) {
		    case 0: {
			    this.state = 1;
		    }
		    case 1: {
			    this.showPageList();
		    }
		    default:
	    }
	}
	
	private void clearCaches() {
		this.pagesByKey.clear();
		this.buttonIndexes.clear();
		this.addedPages.removeAllElements();
		this.removedPages.removeAllElements();
	}
	
	private void showPageList() {
		this.clearCaches();
		this.refreshContainer();
		final Font tabFont = FontPool.boldFont(false);
		final Font regularFont = FontPool.plainFont(false);
		final int numPagesField = this.pageData.getCount(3);
		UiBuilder.addTextWithFont(this.container, StringTable.getString(245), tabFont);
		UiBuilder.addTextWithFont(this.container, StringTable.getString(277), regularFont);
		for (int i = 0; i < numPagesField; ++i) {
			this.addPageButton(regularFont, i, this.pageData.getMessageAt(3, i).getString(5));
		}
		UiBuilder.addTextWithFont(this.container, StringTable.getString(326), regularFont);
		this.homeButton = this.createButton(regularFont, -12885085, -12885085,
		        StringTable.getString(264));
	}
	
	private void showLoading() {
		this.refreshContainer();
		final Font tabFont = FontPool.boldFont(false);
		UiBuilder.addTextWithFont(this.container, StringTable.getString(903),
		        tabFont);
	}
	
	private void showPageDetails() {
		this.refreshContainer();
		final Font tabFont = FontPool.boldFont(false);
		final Font regularFont = FontPool.plainFont(false);
		final ProtoMessage pageMessage = this.pageData.getMessageAt(3, this.selectedIndex);
		final ProtoMessage type = pageMessage.getMessage(4);
		final String title = pageMessage.getString(5);
		UiBuilder.addTextWithFont(this.container, title, tabFont);
		UiBuilder.addTextWithFont(this.container, StringTable.getString(291),
		        regularFont);
		// indexes of cached entries that contain the selected page type
		final LongList list = new LongList();
		for (int i = 0, numPagesField = this.cachedData.getCount(3); i < numPagesField; ++i) {
			final ProtoMessage pageMessage2 = this.cachedData.getMessageAt(3, i);
			for (int j = 0, numPagesField2 = pageMessage2.getCount(9); j < numPagesField2; ++j) {
				if (samePageType(pageMessage2.getMessageAt(9, j), type)) {
					list.add(i);
				}
			}
		}
		boolean b = false;
		for (int k = 0; k < list.size(); ++k) {
			if (this.cachedData.getMessageAt(3, (int) list.get(k)).getBool(8)) {
				b = true;
				break;
			}
		}
		if (b) {
			UiBuilder.addDivider(this.container, 2);
			UiBuilder.addTextWithFont(this.container,
			        "\u0001u " + StringTable.getString(289),
			        new FallbackFont(regularFont, UiHelper.getInstance().getMainLayout()));
		}
		UiBuilder.addDivider(this.container, 2);
		this.pagesByKey.clear();
		for (int l = 0; l < list.size(); ++l) {
			this.addPageItem((int) list.get(l));
		}
		UiBuilder.addDivider(this.container, 4);
		this.selectAllBox = UiBuilder.addTitle(this.container,
		        StringTable.getString(244));
		this.selectAllBox.setSelected(false);
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void restart() {
		if (this.isActive()) {
			int indexOfChild;
			if (this.container != null) {
				indexOfChild = this.container.indexOfChild(this.container.getFocusedChild());
			} else {
				indexOfChild = -1;
			}
			switch (this.state) {
			    case 0: {
				    this.showLoading();
				    break;
			    }
			    case 1: {
				    this.showPageList();
				    break;
			    }
			    case 2: {
				    this.showLoading();
				    break;
			    }
			    case 3: {
				    this.showPageDetails();
				    break;
			    }
			    case 4: {
				    this.rebuildMenu();
				    break;
			    }
			}
			if (indexOfChild != -1) {
				this.container.tryFocus(this.container.getChild(indexOfChild));
			}
		}
	}
	
	@Override
	public int handleKeyEvent(final KeyPress keyPress) {
		return this.handleCommand(keyPress, true);
	}
	
	@Override
	public int handlePointerEvent(final MotionSample motionSample) {
		return (this.navigator.getIndexAt(motionSample) == -3) ? this.handleCommand(KeyPress.of(7), false)
		        : 3;
	}
	
	@Override
	protected void start4() {
		this.modified = false;
		final long b = AppContext.getInstance().getClock().now();
		// cached data expires after a minute
		if (b - this.dataTime > 60000L) {
			this.pageData = null;
		}
		if (b - this.cachedTime > 60000L) {
			this.cachedData = null;
		}
		if (this.pageData == null) {
			this.requestPages();
			this.state = 0;
			this.showLoading();
		} else {
			this.state = 1;
			this.showPageList();
		}
	}
	
	@Override
	public void onItemChanged(final MenuItem2 menuItem2, final Object o) {
		final TextComponent textComponent = (TextComponent) this.container.getFocusedChild();
		if (menuItem2.equals(SettingsKeys.setting22)) {
			if (textComponent == this.homeButton) {
				this.addedPages.addElement(this.primaryCommand.getLabel());
			}
			if (textComponent == this.closeButton) {
				this.removedPages.addElement(this.secondaryCommand.getLabel());
			}
			this.state = 4;
			this.rebuildMenu();
		}
	}
	
	public void setPageData(final ProtoMessage data) {
		if (this.pageData == null) {
			this.setData(data);
		} else {
			final int numPagesField = this.pageData.getCount(3);
			if (numPagesField != data.getCount(3)) {
				this.setData(data);
			} else {
				for (int i = 0; i < numPagesField; ++i) {
					if (!samePageType(this.pageData.getMessageAt(3, i).getMessage(4), data.getMessageAt(3, i).getMessage(4))) {
						this.setData(data);
						return;
					}
				}
			}
		}
	}
	
	public void setListener(final ItemsAndResultListener listener) {
		this.listener = listener;
		this.begin();
	}
	
	@Override
	public void dispatchEvent(final CanvasBounds canvasBounds) {
		this.navigator.paint(canvasBounds.getOverlay(), 0, 0);
	}
	
	@Override
	public boolean updateFromScreen(final boolean b) {
		return this.updateTrip(this.navigator);
	}
	
	@Override
	protected void clearScreen() {
		this.state = -1;
		this.navigator = null;
		this.container = null;
		if (this.modified) {
			this.modified = false;
			this.pageData = null;
			this.cachedData = null;
			EventBus.getInstance().post(new PageListRequest(this.host, this));
		}
		this.clearCaches();
		this.listener.onOpen();
	}
	
	public void setCachedData(final ProtoMessage cachedData) {
		this.cachedData = cachedData;
		this.cachedTime = AppContext.getInstance().getClock().now();
		switch (this.state) {
		    case 2: {
			    this.state = 3;
		    }
		    case 3: {
			    this.showPageDetails();
		    }
		    default:
	    }
	}
	
	@Override
	public void onResume() {
		this.pageData = null;
		this.cachedData = null;
	}
	
	@Override
	public MenuItem2 getDefaultMode() {
		return SettingsKeys.setting01;
	}
	
	@Override
	public MenuItem2 getCurrentMode() {
		MenuItem2 menuItem2;
		switch (this.state) {
		    case -1:
		    case 0:
		    case 2: {
			    menuItem2 = null;
			    break;
		    }
		    case 1: {
			    menuItem2 = SettingsKeys.setting03;
			    break;
		    }
		    case 3: {
			    menuItem2 = (this.hasSelection() ? SettingsKeys.setting22 : null);
			    break;
		    }
		    case 4: {
			    menuItem2 = SettingsKeys.setting18;
			    break;
		    }
		    default: {
			    menuItem2 = SettingsKeys.setting03;
			    break;
		    }
		}
		return menuItem2;
	}
	
	@Override
	public void onDestroy() {
	}
	
	public void requestPages() {
		if (this.pageData == null) {
			EventBus.getInstance().post(new PageListRequest(this.host, this));
		}
	}
	
	@Override
	public MenuItem2[] getAllowedModes() {
		return (this.state == 3) ? this.availableActions : null;
	}
}
