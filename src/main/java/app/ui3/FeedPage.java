/*
 * Loads two arrays of map layers with a MapLoader posted on the event bus, keeps them as a cache,
 * and lists them as two titled sections. Choosing a row starts a search for that layer's map URL.
 * start4 either starts a load and calls finish, or redraws from the cached arrays. onResult stores
 * the arrays, stamps lastLoad and calls begin, while onFailure shows a notice instead. onResume
 * empties the cache so the next start reloads. The input handlers return state, and isFinished is
 * true for 1 or 2.
 */
package app.ui3;

import app.dialog.DialogModel;
import app.core.AppContext;
import app.net.EventBus;
import app.input.MenuItem2;
import app.input.ItemException;
import app.input.KeyPress;
import app.input.MotionSample;
import app.mapdata.MapLayer;
import app.mapdata.MapLoader;
import app.mapdata.ResultListener;
import app.model.LifecycleListener;
import app.model.StringTable;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.factory.ComponentFactory;
import html.TextUtil;
import java.util.Vector;

public class FeedPage extends BaseNavState implements ResultListener, LifecycleListener {
    private MapLayer[] sections = null;
    private MapLayer[] items = null;
    private MapLoader pending;
    private final app.model.MainController store;
    /**
     * Clock reading of the last successful load. Zero, together with null arrays, forces the next
     * start4 to reload.
     */
    private long lastLoad = 0;
    private int state = 3;
    
    public FeedPage(MainController controller, app.model.MainController store) {
		super(controller);
    	this.store = store;
    }

	/**
	 * Clears the view factory's stack, then asks the store to search for the layer id with a title
	 * built by formatting the layer name into a string-table text.
	 */
	private void showMessage(String id, String name) {
		if (controller != null && controller.getViewFactory() != null) {
			controller.getViewFactory().clear();
		}
		store.search(id, 9, 3, -1, null, "100", null, 0, TextUtil.format(StringTable.getString(502), name), null, false);
	}
	
	/**
	 * An empty array adds nothing, not even its header. Each row shows the name and, when present,
	 * the description. Its action data is its index in newItems, which onResult uses to index the
	 * same array.
	 */
	private void addSection(Vector items, MapLayer[] newItems, String title, int cmd) {
		if (newItems.length > 0) {
	        items.addElement(new ComponentBuilder().setItems(NamedKey.create(title, TypeTag.SECTION)).setLayoutMode(2).build());
			
			for (int i = 0; i < newItems.length; i++) {
				Vector texts = new Vector();
				
		        NamedKey comp =  NamedKey.createHidden(newItems[i].getName(), TypeTag.PRIMARY);

            	texts.addElement(comp);
				
		        if (!TextUtil.isEmpty(newItems[i].getDescription())) {
			        comp =  NamedKey.createHidden(newItems[i].getDescription(), TypeTag.SECONDARY);
	            	texts.addElement(comp);
		        }
		        ComponentBuilder b = new ComponentBuilder().setItems(texts);
				
	            b.setActionId(cmd).setActionData(i);
				items.addElement(b.build());
			}
		}
	}
	
	private DialogModel buildEmptyMenu() {
		return new DialogModel(2, 
				StringTable.getString(546), null, buildItems(), null, null);
	}
	
	private Vector buildItems() {
		Vector items = new Vector();
		// No rows are built while the page is inactive or before both arrays are loaded.
		if (isActive()) {
			if (sections != null && this.items != null) {
				addSection(items, sections, StringTable.getString(543), 1007);
				addSection(items, this.items, StringTable.getString(544), 1008);
				
				// Both sections were empty, so a single message row is shown instead.
				if (items.size() == 0) {
			        NamedKey comp =  NamedKey.create(StringTable.getString(547), TypeTag.SECONDARY);

			        ComponentSpec tmp = new ComponentBuilder().setItems(comp).build();
					items.addElement(tmp);
				}
			} 
		}
		return items;
	}

	/**
	 * The first call creates the dialog. Later calls replace the existing model's items, and an
	 * ItemException leaves them unchanged.
	 */
	private void refreshView() {
		if (currentScreen == null) {
			currentScreen = ComponentFactory.getInstance().createDialog(buildEmptyMenu(), this);
			currentScreen.setSelectedIndex(-1);
		} else {
			DialogModel e = (DialogModel)currentScreen.getModel();
			try {
                e.setItems(buildItems());
            } catch (ItemException e1) {
                // the list stays as it was
            }
		}
		
	}

	@Override
	public void onFailure() {
		if (controller != null) {
			controller.pauseIfNeeded();
		}
		String notice;
		// The notice depends on whether the loader was cancelled. pending is cleared before the
		// notice is opened.
		if (pending.isCancelled()) {
			notice = StringTable.getString(549);
		} else {
			notice = StringTable.getString(545);
		}
		pending = null;
		store.openKey(notice);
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
	public int handleKeyEvent(KeyPress k) {	
		if (k.getRepeatCount() == 8) {
			onDone();
		} else {
			if (currentScreen != null) {
				currentScreen.handleKeyEvent(k);
			}
		}
		return state;
	}

	@Override
	public int handlePointerEvent(MotionSample dragEvent) {
		if (currentScreen != null) {
			currentScreen.handlePointerEvent(dragEvent);
		}
		return state;
	}

	@Override
	protected void start4() {
		state = 3;
		
	    long now = AppContext.getInstance().getClock().now();
	    
	    // A reload happens when either array is missing or more than 900000 clock units have
	    // passed since lastLoad. For example, lastLoad 0 always reloads.
	    if (sections == null || this.items == null || (now - lastLoad) > 900000) {
	        pending = new MapLoader();
	        pending.setListener(this);
	        if (controller != null) {
	        	controller.addFromSource(StringTable.getString(499), pending, new Result(11), 0);
	        }
	        EventBus.getInstance().post(pending);
	        // The page finishes while loading. onResult later calls begin to show it again with
	        // the data.
	        finish();
	    } else {
	    	refreshView();
	    }
	}

	@Override
	public void onResult(MapLayer[] gc, MapLayer[] items) {
		if (controller != null) {
			controller.pauseIfNeeded();
		}
		pending = null;
		sections = gc;
		this.items = items;
        AppContext context = AppContext.getInstance();
        lastLoad = context.getClock().now();	

		begin();
	}

	@Override
	public boolean onResult(int cmd, int rid, Object item1) {
		switch (cmd) {
		// rid is the row's action data, an index into items for 1008 or into sections for 1007, as
		// set by addSection.
		case 1008:
			finish();
			showMessage(items[rid].getMapUrl(), items[rid].getName());
			state = 3;
			return true;
		case 1007:
			finish();
			showMessage(sections[rid].getMapUrl(), sections[rid].getName());
			state = 3;
			return true;	
		default:
			// Unknown commands also reset state to 3 but report that they were not handled.
			state = 3;
			return false;
		}
	}
	
	@Override
	public void onResume() {
		// Clearing all three forces a fresh load on the next start4.
		sections = null;
		items = null;
		lastLoad = 0;
	}

	@Override
	public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
	}

	@Override
	public void onDone() {
		// Notifies the controller with event 16 and no key, then marks the page finished.
		controller.notifyEventWithKey(16, (KeyPress) null);
		state = 1;
	}
	
	@Override
	public void onDestroy() {
	}

	@Override
	public boolean isFinished() {
		return state == 1 || state == 2;
	}
}
