/*
 * Runs a small multi-step form that collects a sort type, filter text and a toggle, then starts a
 * TrackAction from them and the values given to configure. step chooses the dialog: 0 is the main
 * menu, 1 the sort choice, 2 the filter input, and 3 no screen after a commit. setStep logs the
 * change and calls updateView, which builds the new dialog before closing the old one. commit
 * either hands the action to ActionHandler when the toggle is on or posts it through startLoading.
 * The input handlers return result, and isFinished is true when it is 1 or 2.
 */
package app.ui3;

import app.dialog.DialogModel;
import app.dialog.MenuDialog;
import logging.Logger;
import app.net.EventBus;
import app.net.BaseRequest;
import app.geo.GeoPoint;
import app.input.Command;
import app.input.ItemException;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.dialog.MenuModel;
import app.dialog.HeaderModel;
import app.model.StateListener;
import app.model.StringTable;
import app.tasks.TrackAction;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TextSpan;
import app.ui4.ToggleColorPicker;
import app.ui4.ToggleState;
import app.ui4.TypeTag;
import app.factory.ComponentFactory;
import callbacks.MapCallbacks;
import html.TextUtil;
import java.util.Vector;

public class ListPage extends BaseNavState implements ItemListener  {

	/**
	 * Returned by the input handlers: 3 while running, 1 once loading starts, the screen is
	 * cleared, or onDone is pressed at the sort step.
	 */
	private int result;
	private int flags;
	private int sortType;
	private Command textInput;
	ToggleState toggle;
	private ActionHandler helper;
	private String filterText;
    private int maxCount;
	private int minCount;
	private String title;
    /**
     * 0 main menu, 1 sort choice, 2 filter input, 3 committed with no screen.
     */
    private int step;
    private GeoPoint filter;
    private GeoPoint sourceModel;
    /**
     * While true, key and pointer events are ignored. onItemChanged and start4 reset it to false.
     */
    private boolean dirty;
	private String query;
    
	public ListPage(MainController controller, MapCallbacks callbacks) {
		super(controller, callbacks);
		this.helper = new ActionHandler(controller, this);
	}
	
	/**
	 * Offers five sort choices. onResult maps them to sort types: 1502 to 1, 1503 to 2, 1504 to 3,
	 * 1506 to 4 and 1505 to 0.
	 */
	private DialogModel buildSortMenu() {
		Vector items = new Vector(4);	
		int index;
		
		index = 0;
		addMenuItem(StringTable.getString(643), 1502, items, index++);
		addMenuItem(StringTable.getString(639), 1503, items, index++);
		addMenuItem(StringTable.getString(642), 1504, items, index++);
		addMenuItem(StringTable.getString(640), 1506, items, index++);
		addMenuItem(StringTable.getString(641), 1505, items, index++);
		HeaderModel commands = new HeaderModel(new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(644), TypeTag.TITLE)).build(), null);
		String pageTitle = title;
		return new DialogModel(0, pageTitle, commands, items, null, null);
	}

	/**
	 * The new dialog is created before the old one is closed. At step 3 currentScreen becomes
	 * null, so code that dereferences it after a commit has no screen.
	 */
	private void updateView() {
		MenuDialog oldScreen = currentScreen;
		if (step == 3) {
			currentScreen = null;
		} else {
			currentScreen = ComponentFactory.getInstance().createDialog(buildMenu(), this);
			currentScreen.setSelectedIndex(-1);
		}
		if (oldScreen != null) {
			oldScreen.close();
		}
	}

	/**
	 * Builds a one-softkey menu model whose action 501 onResult handles according to the current
	 * step.
	 */
	private static MenuModel buildHeaderItem(Vector items, String label) {
		return new MenuModel(
				new ComponentBuilder().setItems(NamedKey.create(label, TypeTag.SOFTKEY)).setActionId(501).build(), null, null, null);
	}

	private void setStep(int n) {
		Logger.log((short)74, "m", "o=" + step + ",n=" + n);
		this.step = n;
		updateView();
	}
	
	/**
	 * The label is kept as query, so the main menu can show the chosen sort, and the form moves on
	 * to filter input.
	 */
	private void setSearch(String title,  int t) {
		sortType = t;
		query = title;
		Logger.log((short)74, "s", "t=" + t);
		setStep(2);
	}
	
	private static void addMenuItem(String title, int itemId, Vector items, int index) {
        items.addElement(new ComponentBuilder().setItems(NamedKey.create(title, TypeTag.ITEM)).setActionId(itemId).setActionData(index).build());
	}

	/**
	 * An empty filter is stored as null. Only a manual change returns the form to the main menu.
	 */
	private void setFilter(String text, boolean isManual) {
		if (TextUtil.isEmpty(text)) {
			filterText = null;
		} else {
			filterText = text;
		}
		if (isManual) {
			setStep(0);
		}
	}

	/**
	 * Marks the page finished and clears its screen before posting, then shows a status message
	 * while the request runs.
	 */
	void startLoading(BaseRequest e) {
		result = 1;
		clearScreen();
		controller.getMainSink().openKey(StringTable.getString(694));

		EventBus.getInstance().post(e);
	}

	/**
	 * Without filter text, a message is shown and the form stays at the filter step. Otherwise the
	 * action is built and the form moves to step 3, which leaves no screen.
	 */
	private void commit() {
		if (TextUtil.isEmpty(filterText)) {
            controller.getMainSink().openKey(StringTable.getString(633));
            Logger.log((short)74, "nt");
            setStep(2);
			return;
		}
		// toggle is created by buildToggleItem while the main menu is built. start4 sets it to
		// null.
		TrackAction action = new TrackAction(sortType, filterText, sourceModel, toggle.isEnabled(), 
				filter, maxCount, minCount, flags, host, new StatusListener(this));
		if (toggle.isEnabled()) {
			helper.setTrack(action);
		} else {
			startLoading(action);
		}
		setStep(3);
	}
	
	private DialogModel buildMenu() {
		DialogModel menu = null;
		switch (step) {
		case 0:
			menu = buildMainMenu();
			break;
		case 1:
			menu = buildSortMenu();
			break;
		case 2:
			menu = buildFilterMenu();
			break;
		// Any other step, such as 3, falls back to the main menu.
		default:
			menu  = buildMainMenu();
			break;		
		}
		return menu;
	}

	private DialogModel buildFilterMenu() {
		Vector items = new Vector();		
		String text = TextUtil.isEmpty(filterText) ? "" : filterText;
		
		ComponentSpec cmds = new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(632), TypeTag.TITLE)).build();
		
		// The input field sends 1507 for both actions, and onResult stores the entered text as
		// filterText.
		ComponentSpec data = new ComponentBuilder().setItems(NamedKey.create(text, TypeTag.INPUT)).setAltActionId(1507).setActionId(1507).setLayoutMode(15).setColumnCount(3).build();
        
		HeaderModel form = new HeaderModel(cmds, data);

	    // At step 2, this softkey's 501 returns the form to the main menu instead of committing.
	    MenuModel commands = buildHeaderItem(items, StringTable.getString(128));
		String pageTitle = title; 
		return new DialogModel(15, pageTitle, form, items, commands, null);
	}
	
	private DialogModel buildMainMenu() {
		Vector items = new Vector();
        
		ComponentBuilder builder1 = new ComponentBuilder();
		builder1.setActionId(1501);
		
	    NamedKey sort = NamedKey.create(StringTable.getString(644), TypeTag.ITEM);
		// Once a sort is chosen, its label is shown as a detail after the sort entry.
		if (TextUtil.isEmpty(query)) {
			builder1.setItems(sort);
		} else {
		    TypeTag d = TypeTag.DETAIL;
			builder1.setItems(new NamedKey[] { sort,  NamedKey.create(query, d) });
		}
		
		items.addElement(builder1.build());

		ComponentBuilder builder2 = new ComponentBuilder();

	    ComponentBuilder searchBuilder = builder2.setActionId(1509).setLayoutMode(15);
		// Without a filter the row invites entry. With a filter it shows a different label
		// followed by the current text.
		if (TextUtil.isEmpty(filterText)) {
			searchBuilder.setItems(NamedKey.create(StringTable.getString(631), TypeTag.ITEM));
		} else {
		    TypeTag linkC = TypeTag.ITEM;
			TypeTag d = TypeTag.DETAIL;
			searchBuilder.setItems(new NamedKey[] {NamedKey.create(StringTable.getString(630), linkC), NamedKey.create(filterText, d) });
		}
		items.addElement(searchBuilder.build());
		items.addElement(buildToggleItem());
		MenuModel tools = buildHeaderItem(items, StringTable.getString(635));

		String pageTitle = title; 
		final ComponentSpec tagComponent = new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(634), TypeTag.TITLE)).build();
		HeaderModel commands = new HeaderModel(tagComponent, null);
		return new DialogModel(0, pageTitle, commands, items, tools, null);
	}

	/**
	 * Reuses the existing toggle, so its state survives menu rebuilds until start4 resets it.
	 */
	private ComponentSpec buildToggleItem() {
		final String title = StringTable.getString(636);
		if (toggle == null) {
			toggle = new ToggleState(false);
		}
		return new ComponentBuilder()
			.setItems(NamedKey.create(title, TypeTag.ITEM)).setActionId(1508)
			.setLayoutMode(4)
			.setRightEdge(TextSpan.ofSource(toggle, new ToggleColorPicker()))
			.build();
	}

	@Override
	public void restart() {
		updateView();
	}

	@Override
	public int handleKeyEvent(KeyPress k) {
		if (dirty) {
			return result;
		} 
		// A key whose repeat count is 8 acts as onDone.
		if (k.getRepeatCount() == 8) {
			onDone();
			return result;
		} 
		if (currentScreen != null) {
			currentScreen.handleKeyEvent(k);
		}
		return result;			
	}

	@Override
	public int handlePointerEvent(MotionSample d) {
		if (dirty) {
			return result;
		} 
		currentScreen.handlePointerEvent(d);
		return result;
	}

	@Override
	protected void start4() {
		// Resets the form so each start begins at the sort choice with no sort, query, filter or
		// toggle.
		result = 3;
		sortType = -1;
		query = null;
		filterText = null;
		toggle = null;
		step = 1;
		dirty = false;
		
		updateView();
	}

	/**
	 * Stores the values that commit passes to TrackAction and makes this page the controller's
	 * active screen.
	 */
	public void configure(GeoPoint model, String title, GeoPoint filter, int maxCount, int minCount, int flags) {
		sourceModel = model;
		this.title = title;
		this.filter = filter;
		this.maxCount = maxCount;
		this.minCount = minCount;
		this.flags = flags;
		controller.setActiveScreen(this);
	}
	
	@Override
	public boolean isFinished() {
		return (result == 1 || result == 2);
	}

	@Override
	public void onItemChanged(MenuItem2 screenItem, Object item1) {
        // setting09 keeps the current filter and returns to the main menu. Any other item acts
        // like onDone. Either way input is accepted again.
        if (screenItem.equals(SettingsKeys.setting09)) {
        	setFilter(filterText, true);
        } else {
			onDone();
		}
		dirty = false;
	}

	@Override
	public boolean onResult(int cmd, int rid, Object item1) {
		switch (cmd) {
		case 1501:
			setStep(1);
			return true;
		case 1502:
			setSearch(StringTable.getString(643), 1);
			return true;
		case 1503:
			setSearch(StringTable.getString(639), 2);
			return true;
		case 1504:
			setSearch(StringTable.getString(642), 3);
			return true;
		case 1505:
			setSearch(StringTable.getString(641), 0);
			return true;
		case 1506:
			setSearch(StringTable.getString(640), 4);
			return true;
		// The text is stored without a redraw. It takes effect when the menu is next built or on
		// commit.
		case 1507:
			filterText = (String)item1;
			return true;
		// At the filter step 501 goes back to the main menu. At any other step it commits.
		case 501:
			switch (step) {
            case 2:
    			setStep(0);
        		return true;
			}
            commit();
			return true;
		case 502:
			onDone();
			return true;
		case 1509:
			setStep(2);
			return true;
		case 1508:
			// Flips the toggle and redraws so the right edge shows the new state.
			toggle.setEnabled(!toggle.isEnabled());
			try {
                currentScreen.refresh();
            } catch (ItemException e) {
                // a failed redraw is ignored
            }
			return true;
		default:
			return super.onResult(cmd, rid, item1);
		}
	}

	@Override
	protected void clearScreen() {
		// Clearing the screen always marks the page finished.
		result = 1;
		super.clearScreen();
	}

	@Override
	public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
	}

	@Override
	public void onDone() {
        // Works as a back action: main goes to filter, filter to sort, and sort logs, sets result
        // 1 and falls through to the base onDone. Step 3 also goes to the base onDone.
        switch (step) {
		case 1:
            Logger.log((short)74, "c");
            result = 1;
		default:
			super.onDone();
			break;
		case 2:
			setStep(1);
			break;
		case 0:
			setStep(2);
			break;
		}
	}

	public StateListener getHandler() {
		return helper;
	}
}
