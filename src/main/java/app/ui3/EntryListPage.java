/*
 * Shows the starred items from the starring service's item store as a dialog list, and on
 * selection either moves the map to the item or passes its route to a registered value listener.
 * configure stores the service and layer manager that almost every other method dereferences, so
 * it must run before the page starts. On start, start4 registers for star changes, asks for a sync
 * or starts a session, and builds the screen. A star change only sets pendingRefresh, and the next
 * updateFromScreen rebuilds the list. The input handlers return step, and isFinished is true once
 * step is 1.
 */
package app.ui3;

import app.dialog.DialogModel;
import app.input.MenuItem2;
import app.input.ItemException;
import app.input.KeyPress;
import app.input.MotionSample;
import app.model.LifecycleListener;
import app.model.NavSettings;
import app.model.StateManager;
import app.model.StringTable;
import store.StarListener;
import app.ui4.ComponentBuilder;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.factory.ComponentFactory;
import html.TextUtil;
import java.util.Vector;

public class EntryListPage extends BaseNavState implements LifecycleListener, StarListener {
	private ValueListener listener;
	/**
	 * Returned by every input handler: 3 while the page runs, 1 once a row choice or onDone ends
	 * it.
	 */
	private int step = 3;
	/**
	 * Outcome read through getSelected: 0 for none yet, 1 after a row choice with a listener set,
	 * 2 after onDone with a listener set.
	 */
	private int selectedFlag = 0;
	private MenuItem2 nextStateCommand;
	private DialogModel pageModel;
	/**
	 * Set by onStarChanged and cleared by updateEntries, so several star changes between frames
	 * cause only one rebuild.
	 */
	private boolean pendingRefresh;
	private app.browser2.LayerManager layers;
	private store.StarringService service;
	private final app.model.MainController store;
	
	protected EntryListPage(MainController controller, app.model.MainController store) {
		super(controller);
		this.store = store;
	}

	/**
	 * Builds an emphasized title and, when the stored record has route extras, a detail line
	 * joining city and suburb. For example, title "Park", city "Oslo" and suburb "Park" give
	 * "Oslo, Park". With an empty city the suburb equals the title and is dropped, so the row gets
	 * no detail line.
	 */
	private Vector buildRowItems(store.StarredItem item) {
	    Vector names = new Vector();
	    
	    // The record is looked up by the item's URL. Without a record or extras, the row is the
	    // title alone.
	    store.StarRecord starRecord = service.getItems().getRecord(item.getUrl());

	    if (starRecord != null && starRecord.getExtras() != null) {
            
	        app.model.Route info = app.model.Route.fromProto(starRecord.getExtras().getMessage(1));
            String title = item.getTitle();
            names.addElement(NamedKey.createHidden(title, TypeTag.EMPHASIS));
	        StringBuffer sb = new StringBuffer();
            String city = info.getCityName();
            if (!title.equals(city) && !TextUtil.isEmpty(city)) {
                sb.append(city);
            }
            String suburb = info.getLocationName();
            if (!TextUtil.isEmpty(suburb) && (!title.equals(suburb) || !TextUtil.isEmpty(city))) {
                if (sb.length() != 0) {
			        sb.append(", ");
			    }
			
			    sb.append(suburb);
			}
			
			if (sb.length() != 0) {
                names.addElement(NamedKey.createHidden(sb.toString(), TypeTag.DETAIL));
            }
		} else {
            names.addElement(NamedKey.createHidden(item.getTitle(), TypeTag.EMPHASIS));
        }
        return names;
	}
	
	/**
	 * num is the index into the full listItems vector, which is the action data buildItems
	 * attaches to each row. Indexes out of range are ignored.
	 */
	private void selectItem(int num) {
		Vector keys = service.getItems().listItems();
		if (num >= keys.size() || num < 0) {
		    return;
		}
		
        String key = ((store.StarredItem)keys.elementAt(num)).getUrl();
		
		// With no listener, the choice is shown on the map. With a listener, the choice goes to it
		// as a waypoint instead.
		if (listener == null) {
            app.browser2.StarredLayer layer = layers.getFirstMainLayer();
			if (layer == null) {
				// When no main layer exists yet, one is added so the item can still be located.
				layer = layers.addMainLayer(true);
			}
			int id = ((app.model.StarredListSelection)layer.getModel()).indexOf(key);
			// If the layer's model does not contain the URL, nothing is shown or logged.
			if (id != -1) {
				layer.setIndex(id);
				layers.setTopLayer(layer);
				layer.centerOnSelection();
				layer.moveBy((byte) 2); 
		    	controller.getViewFactory().push(new Result(13, null));
		    	service.logAction("s", key);
			}
		} else {
		    store.StarRecord starRecord = service.getItems().getRecord(key);
		    if (starRecord != null && starRecord.getExtras() != null) {
		        app.model.Route info = app.model.Route.fromProto(starRecord.getExtras().getMessage(1));
		        listener.onValueChanged(app.model.Waypoint.ofRouteStop(info), new Long(0), null);
		    }
			// The flag is set even when the record had no extras and the listener was not called.
			selectedFlag = 1;
		}
	}

	/**
	 * The first call creates the dialog and keeps its model. Later calls swap in fresh items and
	 * redraw. pendingRefresh is cleared either way, including when setItems throws.
	 */
	private void updateEntries() {
	    if (this.currentScreen == null) {
	        pageModel = this.buildPageMenu();
            this.currentScreen = ComponentFactory.getInstance().createDialog(pageModel, this);
            this.currentScreen.setSelectedIndex(-1);
        } else if (pageModel != null) {
            try {
                pageModel.setItems(buildItems());
                this.currentScreen.refresh();
            } catch (ItemException e) {
                // the list stays as it was
            }
        }
        this.pendingRefresh = false;
	}

	private Vector buildItems() {
	    
        Vector items = new Vector();
	   	
	    int ofs = 0;

	    // When the state manager is unavailable, a first row with action 1404 leads to
	    // promptSignIn. ofs counts that row so the empty check below ignores it.
	    if (!StateManager.getInstance().isAvailable()) {
            ComponentBuilder e = new ComponentBuilder();
	        
	        e.setItems(NamedKey.create(
	        		app.model.StringTable.getString(753), TypeTag.EMPHASIS)).setActionId(1404);

	        items.addElement(e.build());
	        ofs = 1;
	    }
	    final Vector keys = this.service.getItems().listItems();

	    for (int i = 0; i < keys.size(); i++) {
            
            store.StarredItem starred = (store.StarredItem)keys.elementAt(i);
	    
            // Rows come only from starred entries, but i still counts every entry, so the action
            // data stays a valid index for selectItem.
            if (starred != null && starred.isStarred()) {
                ComponentBuilder e = new ComponentBuilder();
		        
		        e.setItems(buildRowItems(starred)).setActionData(i).setActionId(1403);
                items.addElement(e.build());
		    }
	    }
		
	    // The connect row alone is enough to enable the select command.
	    nextStateCommand = items.size() > 0 ? SettingsKeys.setting03 : null;
	    // The placeholder row is added when no starred rows were added. With the sign-in row and
	    // no starred items, size 1 equals ofs 1 and the placeholder follows. It is added after
	    // nextStateCommand is set, so a list holding only the placeholder keeps the command null.
	    if (items.size() == ofs) {
            ComponentBuilder b = new ComponentBuilder();
	        b.setItems(NamedKey.create(StringTable.getString(746), TypeTag.DETAIL)).setActionId(-1);
	        
	        b.setLayoutMode(20);
	        items.addElement(b.build());
	    }
		
	    return items;
	}
	
    private DialogModel buildPageMenu() {
        String title = app.model.StringTable.getString(742);
	    return new DialogModel(0, title, null, buildItems(), null, getAllowedModes());
	}

	/**
	 * Rebuilds only while this page is the controller's active screen, so lifecycle callbacks for
	 * a hidden page do no work.
	 */
	private void refreshIfCurrent() {
	    if (controller.getActiveScreen() == this) {
			updateEntries();
		}
	}

	@Override
	public void onStart() {
		refreshIfCurrent();
	}

	@Override
	public void onStop() {
		refreshIfCurrent();
	}
	
	@Override
	public void onPause() {
	}

	/**
	 * setting27, the only mode getAllowedModes offers, starts a sync. Every command returns 4.
	 */
	@Override
	public int getTransition(MenuItem2 command) {
        if (SettingsKeys.setting27.equals(command)) {
			this.service.requestSync();
		}
		return 4;
	}

	@Override
	public int handleKeyEvent(KeyPress k) {
		// A key whose repeat count is 8 is treated like onDone.
		if (k.getRepeatCount() == 8) {
			onDone();
			return step;
		} else if (currentScreen == null) {
			return step;
		} else {
			currentScreen.handleKeyEvent(k);
			return step;
		}
	}

	@Override
	public int handlePointerEvent(MotionSample linkDragEvent) {
		if (currentScreen != null) {
			currentScreen.handlePointerEvent(linkDragEvent);
		}
		return step;
	}

	@Override
	protected void start4() {
		// Resets the outcome fields so a reused page starts running with no selection.
		step = 3;
		selectedFlag = 0;
		pendingRefresh = false;

		// clearScreen removes the item-store listener again.
		service.getItems().addListener(this);
		service.attach(this);
		// A sync is requested when the state manager is available. Otherwise a session is started
		// with the service, but only when NavSettings reports hasLayerE.
		if (StateManager.getInstance().isAvailable()) {
			service.requestSync();
		} else if (NavSettings.getInstance().hasLayerE()) {
			StateManager.getInstance().startSession(null, null, null, null, service);
		}
		this.updateEntries();
	}

	public void setListener(ValueListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Must be called before the page starts, because start4, buildItems and selectItem all use
	 * these fields.
	 */
	public void configure(store.StarringService starService, app.browser2.LayerManager layers) {
		this.service = starService;
		this.layers = layers;
		
		begin();
	}

	@Override
	public boolean onResult(int cmd, int rid, Object item1) {
		switch (cmd) {
		// 1402 syncs and keeps running, 1403 selects the row whose index is in rid and ends the
		// page, and 1404 asks the user to sign in.
		case 1402:
			this.service.requestSync();
			step = 3;
			return true;
		case 1403:
			selectItem(rid);
			step = 1;
			return true;
		case 1404:
			this.service.promptSignIn();
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public boolean updateFromScreen(boolean force) {
		// A pending refresh is handled here instead of the base update, and true is returned.
		if (pendingRefresh) {
			this.updateEntries();
			return true; 
		} else {
			return super.updateFromScreen(force);
		}
	}
	
	@Override
	public void onStarChanged(String url) {
		pendingRefresh = true;
	}

	@Override
	public void clearScreen() {
		// Dropping the listener means a later selection goes to the map path. Stopping item-store
		// callbacks keeps a cleared page from flagging refreshes.
		this.listener = null;
        this.service.getItems().removeListener(this);
        super.clearScreen();
	}

	@Override
	public void onResume() {
		refreshIfCurrent();
	}
	
	@Override
	public MenuItem2 getDefaultMode() {
		return SettingsKeys.setting07;
	}

	@Override
	public MenuItem2 getCurrentMode() {
		return this.nextStateCommand;
	}

	@Override
	public MenuItem2[] getAllowedModes() {
		return new MenuItem2[] { SettingsKeys.setting27 };
	}
	
	/**
	 * Only records outcome 2 when a listener is waiting. The page ends in both cases.
	 */
	@Override
	public void onDone() {
		if (listener != null) {
			selectedFlag = 2;
		}
		step = 1;
	}
	
	@Override
	public void onDestroy() {
	}
	
	public int getSelected() {
		return selectedFlag;
	}

	@Override
	public boolean isFinished() {
		return step == 1;
	}
}
