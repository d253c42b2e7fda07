/*
 * Presents a category picker as a list dialog with three views, chosen by navState: a root menu
 * (0), the remembered entries in categoryMemory (1), and the children of the CategoryTree group
 * named by categoryId (2). buildScreen turns the current view into a ListScreenModel, and
 * refreshScreen wraps it in a new list-screen dialog. Row clicks come back through handleCommand
 * as commands 750–756, which change navState, categoryId and depth before the view is rebuilt.
 * Picking a leaf or a remembered entry stores the name in selectedName and categoryMemory and sets
 * mode 1, which isFinished reports; mode 2 ends without a choice. An edit dialog opened by
 * showMessage answers through onItemChanged.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.category.CategoryEntry;
import app.category.CategoryGroup;
import app.category.CategoryTree;
import app.handlers.Dialog;
import app.handlers.DialogProvider;
import app.mapview.Icons;
import app.mapview.ItemKey;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.SizeFormatter;
import app.mapview.StyleConstants;
import app.dialog.ListScreenModel;
import logging.Logger;
import app.strings.CategoryStore;
import app.strings.DeviceCapabilities;
import app.strings.ResourceStrings;
import html.TextUtil;

import java.util.Vector;

public class CategoryScreen extends BaseScreen implements ItemListener {
	/**
	 * isCompact returns false, so this is 0; initialize uses it as the focused row at depth 0.
	 */
	public static final int defaultFlags = isCompact() ? -1 : 0;
	/**
	 * Static, so every instance sees the same value; setSharedPath writes it and command 751 opens
	 * it in the edit dialog.
	 */
	private static String sharedPath = "";

	/**
	 * Fixed to false, so every isCompact branch in this class takes the full layout with its own
	 * titles, the first root row and dividers.
	 */
	public static boolean isCompact() {
		return false;
	}

	protected CategoryStore categoryMemory;
	protected CategoryTree categories;
	protected String selectedName;
	private String selectedId;
	protected String categoryId;
	private int depth;
	/**
	 * 0 is the root menu, 1 the remembered entries and 2 the category tree; isRootState and
	 * isRecentsState read it.
	 */
	private int navState;
	private String headerTitle;
	private boolean rootLevel;
	/**
	 * 3 keeps the screen open and lets onTick rebuild it, 1 means a selection was made and 2 means
	 * it was closed without one.
	 */
	private int mode = 3;
	private String location;
	/**
	 * Saved focus row per nesting level, indexed by depth, so depth has to stay within 0..4.
	 */
	private final int[] positions = new int[5];
	/**
	 * True while the edit dialog is up; handleKeyEvent ignores keys until buildScreen or a cancel
	 * clears it.
	 */
	private boolean busy = false;
	private String pageSize = "100";
	private SizeFormatter listState;
	private DialogProvider dialog;
	private Dialog progressDialog;

	public CategoryScreen(ScreenContext context, boolean rootLevel) {
		super(context);
		this.rootLevel = rootLevel;
		// The category tree is a shared singleton, and listState is its formatter, used for the
		// count texts.
		categoryMemory = CategoryStore.open("categoryMemory");
		categories = CategoryTree.getInstance();
		listState = categories.getFormatter();
		navState = 0;
		headerTitle = buildHeaderTitle();
	}

	/**
	 * Computed once in the constructor; null when the device does not show header titles.
	 */
	private String buildHeaderTitle() {
		String result;
		if (DeviceCapabilities.getInstance().showHeaderTitle()) {
			result = ResourceStrings.getString(905);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * One row per stored entry, carrying command 754 and its array position; focus comes back from
	 * positions[depth].
	 */
	private ListScreenModel buildMemoryScreen() {
		String title = isCompact() ? getTitle() : ResourceStrings.getString(622);
		Vector items = new Vector();
		CategoryEntry[] entries = categoryMemory.getEntries();
		for (int i = 0; i < entries.length; i++) {
			CategoryEntry entry = entries[i];
			items.addElement(new MenuItemBuilder()
				.setLabel(ItemKey.create(entry.getName(), StyleConstants.LIST_TEXT))
				.setCommand(754)
				.setIndex(i)
				.group(752)
				.setLayout(10)
				.build());
		}
		return new ListScreenModel(title, headerTitle, null, items, positions[depth], false);
	}

	/**
	 * buildScreen also clears busy, so any rebuild ends the edit-dialog key block.
	 */
	private void refreshScreen() {
		screenView = ComponentFactory.getInstance().createListScreenDialog(buildScreen(), this);
		screenView.setFocusIndex(-1);
	}

	/**
	 * Appends a row with layout 2 and no label or command, which serves as a divider; compact
	 * layouts get none.
	 */
	private void addBackItem(Vector items) {
		if (!isCompact()) {
			items.addElement(new MenuItemBuilder()
				.setLayout(2)
				.build());
		}
	}

	/**
	 * index counts only non-separator rows, so a separator adds a divider without using up a
	 * position.
	 */
	private void addCategoryItems(Vector items, String childIds) {
		int index;
		index = 0;
		CategoryGroup group = categories.findGroup(childIds);
		if (group != null) {
			String[] ids = group.getChildIds();
			for (int i = 0; i < ids.length; i++) {
				CategoryEntry entry = categories.findEntry(ids[i]);
				if (entry.isSeparator()) {
					addBackItem(items);
				} else {
					// A count of -1 leaves the right text out, and -1 from iconFor leaves the left
					// text out; the label falls back to the name when it is empty, and only
					// non-leaf entries get the arrow icons.
					int count = entry.getCount();
					int otherCount = categories.iconFor(count);
					items.addElement(new MenuItemBuilder()
						.setLabel(ItemKey.create(TextUtil.isEmpty(entry.getLabel()) ? entry.getName() : entry.getLabel(), StyleConstants.LIST_TEXT))
						.rightText(count == -1 ? null : listState.format(listState.sizeOf((long) count)))
						.leftText(otherCount == -1 ? null : listState.format(listState.sizeOf((long) otherCount)))
						.setIcon(categories.isLeaf(ids[i]) ? null : theme.getIconSet().getDrawable(Icons.ICON_ARROW))
						.selectedIcon(categories.isLeaf(ids[i]) ? null : theme.getIconSet().getDrawable(Icons.ICON_ARROW_SELECTED))
						.setLayout(4)
						.setCommand(753)
						.setIndex(index)
						.build());
					index++;
				}
			}
		}
	}

	public static void setSharedPath(String path) {
		sharedPath = path;
	}

	/**
	 * False both when the group is missing and when it has no children.
	 */
	private boolean hasSubcategories(String ids) {
		CategoryGroup group = categories.findGroup(ids);
		return group == null ? false : group.getChildIds().length > 0;
	}

	private ListScreenModel buildCategoryScreen(String ids) {
		// The "__ROOT" group takes resource string 104 as its title; any other group takes its
		// entry's name.
		String title = isCompact() ? getTitle() : "__ROOT".equals(ids) ? ResourceStrings.getString(104) : categories.findEntry(ids).getName();
		Vector items = new Vector();
		addCategoryItems(items, ids);
		return new ListScreenModel(title, headerTitle, null, items, positions[depth], false);
	}

	protected String getTitle() {
		return rootLevel ? ResourceStrings.getString(8) : ResourceStrings.getString(683);
	}

	/**
	 * Calls BaseScreen.release directly, so this class's release override, which resets navState
	 * and the tree's refreshing flag, does not run here.
	 */
	@Override
	public void onTick() {
		attachView(screenView);
		super.release();
		if (mode == 3) {
			refreshScreen();
		}
	}

	/**
	 * A key with display index 8 acts as back and returns the resulting mode, so pressing it at
	 * the root menu returns 2.
	 */
	@Override
	public int handleKeyEvent(KeyPress event) {
		int result;
		if (busy) {
			result = 3;
		} else if (event.getDisplayIndex() == 8) {
			goBack();
			result = mode;
		} else {
			screenView.handleKeyEvent(event);
			result = 3;
		}
		return result;
	}

	@Override
	public int handlePointerEvent(MotionSample event) {
		screenView.handlePointerEvent(event);
		return 3;
	}

	/**
	 * Only depth and focus are reset here; navState keeps whatever release or the constructor last
	 * set.
	 */
	@Override
	protected void initialize() {
		depth = 0;
		positions[0] = defaultFlags;
		setMode(3);
		refreshScreen();
	}

	protected void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * OK with empty normalized text deletes the edited entry and rebuilds. Other text is added as
	 * an entry, and the old one is removed when the text differs, so editing "Parks" to "Park"
	 * adds "Park" and removes "Parks" before the screen finishes with mode 1.
	 */
	@Override
	public void onItemChanged(MenuItem2 item, Object data) {
		if (item.equals(MenuItems.OK)) {
			String text = TextUtil.normalize(dialog.getText(), true, true, false);
			if (text.length() == 0) {
				categoryMemory.remove(selectedId);
				refreshScreen();
			} else {
				categoryMemory.add(text);
				if (!text.equals(selectedId)) {
					categoryMemory.remove(selectedId);
				}
				selectedName = text;
				setMode(1);
			}
		} else if (item.equals(MenuItems.CANCEL)) {
			busy = false;
			refreshScreen();
		}
	}

	/**
	 * Builds an OK/Cancel dialog prefilled with message and sets busy; the dialog field is what
	 * onItemChanged later reads the text from.
	 */
	protected void showMessage(String message) {
		progressDialog = AppContext.getInstance().getDialog();
		String title = TextUtil.format(ResourceStrings.getString(679), ResourceStrings.getString(677));
		dialog = progressDialog.create(this, title, MenuItems.OK, MenuItems.CANCEL);
		dialog.setTimeout(200);
		dialog.setMessage(message);
		busy = true;
		dialog.show();
	}

	/**
	 * An id equal to resource string 104, the label of the root menu's tree row, enters the tree
	 * at "__ROOT". Otherwise the index-th child of the current group is opened: a leaf is
	 * selected, remembered and finishes with mode 1, with depth-- undoing the increment made in
	 * handleCommand, while a group becomes the new categoryId with focus on row 0.
	 */
	protected void openCategory(String id, int index) {
		if (ResourceStrings.getString(104).equals(id)) {
			Logger.log((short) 68, "e", "c");
			categoryId = "__ROOT";
			positions[depth] = 0;
			refreshScreen();
		} else {
			CategoryGroup group = this.categories.findGroup(categoryId);
			CategoryEntry entry = this.categories.findEntry(group.getChildIds()[index]);
			String name = entry.getName();
			if (entry == null) {
				categoryMemory.add(name);
				selectedName = name;
				depth--;
				setMode(1);
			} else {
				categoryId = entry.getId();
				if (this.categories.isLeaf(categoryId)) {
					Logger.log((short) 68, "l", categoryId);
					categoryMemory.add(name);
					selectedName = name;
					depth--;
					setMode(1);
				} else {
					Logger.log((short) 68, "p", categoryId);
					positions[depth] = 0;
					refreshScreen();
				}
			}
		}
	}

	/**
	 * Commands 753 and 750 save the clicked row in positions at the current depth and then step
	 * depth up, so going back can restore that focus. Command 756 takes data as a String[] of id
	 * then name: the id is removed, a non-empty name is re-added and selected with mode 1, and an
	 * empty name ends with mode 2. Every command returns true.
	 */
	@Override
	public boolean handleCommand(int command, int parameter, Object data) {
		boolean result = true;
		String text = data instanceof String ? (String) data : null;
		switch (command) {
		case 755:
			goBack();
			break;
		case 11:
			setMode(2);
			break;
		case 10:
			setMode(1);
			break;
		case 753:
			navState = 2;
			positions[depth++] = parameter;
			openCategory(text, parameter);
			break;
		case 754:
			selectedName = text;
			categoryMemory.add(selectedName);
			setMode(1);
			break;
		case 752:
			selectedId = text;
			showMessage(text);
			break;
		case 751:
			showMessage(sharedPath);
			break;
		case 750:
			Logger.log((short) 68, "e", "r");
			categoryId = "__RECENTS";
			navState = 1;
			positions[depth++] = parameter;
			positions[depth] = 0;
			refreshScreen();
			break;
		case 756:
			String[] category = (String[]) data;
			selectedId = category[0];
			selectedName = category[1];
			categoryMemory.remove(selectedId);
			if (!TextUtil.isEmpty(selectedName)) {
				categoryMemory.add(selectedName);
				setMode(1);
			} else {
				setMode(2);
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Tearing down also clears the shared tree's refreshing flag and puts the next showing back on
	 * the root menu.
	 */
	@Override
	protected void release() {
		super.release();
		CategoryTree.getInstance().setRefreshing(false);
		navState = 0;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setRootLevel(boolean rootLevel) {
		this.rootLevel = rootLevel;
	}

	/**
	 * goBack relies on this: Cancel appears only in the root view.
	 */
	@Override
	public MenuItem2 getLeftCommand() {
		return isRootState() ? MenuItems.CANCEL : MenuItems.BACK;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public MenuItem2 getRightCommand() {
		return AppContext.getInstance().hasKeyboard() ? null : MenuItems.SELECT;
	}

	/**
	 * From the root menu back cancels with mode 2. In the tree, a group other than "__ROOT" jumps
	 * straight to "__ROOT" with depth 1 (from three levels down, one back lands on "__ROOT"),
	 * while "__ROOT" itself and the remembered list return to the root menu.
	 */
	@Override
	public void goBack() {
		if (getLeftCommand().equals(MenuItems.CANCEL)) {
			setMode(2);
		} else {
			depth--;
			if (navState == 2) {
				if (categoryId.equals("__ROOT")) {
					navState = 0;
				} else {
					categoryId = "__ROOT";
					depth = 1;
				}
			} else {
				navState = 0;
			}
			refreshScreen();
			setMode(3);
		}
	}

	protected ListScreenModel buildScreen() {
		busy = false;
		return isRootState() ? buildRootScreen() : isRecentsState() ? buildMemoryScreen() : buildCategoryScreen(categoryId);
	}

	/**
	 * Builds up to three rows: the shared-path row (751) with a divider after it, the
	 * remembered-entries row (750) only when the store is not empty, and the tree row (753) only
	 * when "__ROOT" has children.
	 */
	protected ListScreenModel buildRootScreen() {
		String title = getTitle();
		Vector items = new Vector();
		int i = 0;
		if (!isCompact()) {
			items.addElement(new MenuItemBuilder()
				.setLabel(ItemKey.create(ResourceStrings.getString(866), StyleConstants.LIST_TEXT))
				.setCommand(751)
				.setIndex(i++)
				.setLayout(4)
				.build());
			addBackItem(items);
		}
		if (categoryMemory.size() > 0 && !isCompact()) {
			items.addElement(new MenuItemBuilder()
				.setLabel(ItemKey.create(ResourceStrings.getString(552), StyleConstants.LIST_TEXT))
				.setIcon(theme.getIconSet().getDrawable(Icons.ICON_ARROW))
				.selectedIcon(theme.getIconSet().getDrawable(Icons.ICON_ARROW_SELECTED))
				.setCommand(750)
				.setIndex(i++)
				.setLayout(4)
				.build());
		}
		if (hasSubcategories("__ROOT")) {
			Logger.log((short) 68, "e", "i");
			items.addElement(new MenuItemBuilder()
				.setLabel(ItemKey.create(ResourceStrings.getString(104), StyleConstants.LIST_TEXT))
				.setIcon(theme.getIconSet().getDrawable(Icons.ICON_ARROW))
				.selectedIcon(theme.getIconSet().getDrawable(Icons.ICON_ARROW_SELECTED))
				.setCommand(753)
				.setIndex(i++)
				.setLayout(4)
				.build());
		}
		return new ListScreenModel(title, headerTitle, null, items, positions[depth], true);
	}

	@Override
	public boolean isFinished() {
		// Any of modes 1, 2 or 8 ends the screen.
		return mode == 1 || mode == 2 || mode == 8;
	}

	/**
	 * For example, selectedName "Parks" with location "north" gives "Parks loc:north"; a null
	 * location adds nothing.
	 */
	public String describe() {
		return selectedName + (location == null ? "" : " loc:" + location);
	}

	public int getFlags() {
		return -1;
	}

	protected boolean isRootState() {
		return navState == 0;
	}

	protected boolean isRecentsState() {
		return navState == 1;
	}

	public String getPageSize() {
		return pageSize;
	}

	public boolean isSelectMode() {
		return mode == 2;
	}
}
