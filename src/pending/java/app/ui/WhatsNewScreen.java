/*
 * Shows a one-time "what's new" dialog. shouldShow is true while the byte stored under "whatsnew"
 * is below 6, and release writes 6, so the dialog keeps qualifying until the screen has been
 * released once. The dialog has a badge row, an optional preview row, two more text rows each
 * tagged with a cycling spinner character, and a footer button with command 501. That command sets
 * dismissed, which isFinished reports; a key with display index 8 finishes the screen directly.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.mapview.Icons;
import app.mapview.ItemKey;
import app.mapview.Label;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.dialog.DialogModel;
import app.model.MenuFooter;
import app.storage.Store;
import app.strings.DeviceCapabilities;
import app.strings.ResourceStrings;

import java.util.Vector;

public class WhatsNewScreen extends BaseScreen {
	private boolean dismissed;
	/**
	 * Four frames cycled by nextTip, one per text row.
	 */
	private char[] spinnerChars = { Icons.SPINNER_FRAME_0, Icons.SPINNER_FRAME_1, Icons.SPINNER_FRAME_2,
			Icons.SPINNER_FRAME_3 };
	private int tipIndex;

	public WhatsNewScreen(ScreenContext context) {
		super(context);
	}

	public static boolean shouldShow() {
		// A missing or empty stored value reads as 0, so on first run 6 > 0 and the dialog is
		// shown.
		return isFeatureEnabled() && 6 > loadVersion();
	}

	private MenuItem buildItem(String label) {
		return new MenuItemBuilder()
			.setLabel(ItemKey.create(label, StyleConstants.BODY_TEXT))
			.label(nextTip())
			.setLayout(7)
			.build();
	}

	static void saveVersion(int version) {
		Store store = AppContext.getInstance().getStorage();
		// Stored as a single byte, so only versions 0..127 read back unchanged through
		// loadVersion.
		store.put("whatsnew", new byte[] { (byte) version });
		store.commit();
	}

	public static boolean isFeatureEnabled() {
		return true;
	}

	static int loadVersion() {
		byte[] stored = AppContext.getInstance().getStorage().get("whatsnew");
		return stored == null || stored.length == 0 ? 0 : (int) stored[0];
	}

	static void markSeen() {
		saveVersion(6);
	}

	/**
	 * Wraps after the fourth frame; with the preview row present the three text rows get frames 0,
	 * 1 and 2.
	 */
	private Label nextTip() {
		if (tipIndex >= spinnerChars.length) {
			tipIndex = 0;
		}
		return Label.create(String.valueOf(spinnerChars[tipIndex++]), theme.getPalette());
	}

	@Override
	public void onDetach() {
		// Calls BaseScreen.release directly, so markSeen in this class's override does not run on
		// detach.
		attachView(screenView);
		super.release();
	}

	@Override
	public void onEnter() {
		initialize();
	}

	@Override
	public int handleKeyEvent(KeyPress event) {
		int refresh;
		if (event.getDisplayIndex() == 8) {
			finish();
			refresh = 1;
		} else {
			screenView.handleKeyEvent(event);
			refresh = 4;
		}
		return refresh;
	}

	@Override
	public int handlePointerEvent(MotionSample event) {
		// Pointer input is not forwarded to the view; it only returns 4.
		return 4;
	}

	@Override
	protected void initialize() {
		// The view is built once and reused, so later onEnter calls only reset focus.
		if (screenView == null) {
			screenView = ComponentFactory.getInstance().createDialog(buildWhatsNewScreen(), this);
		}
		screenView.setFocusIndex(-1);
	}

	@Override
	public boolean handleCommand(int command, int index, Object data) {
		boolean result = true;
		switch (command) {
		case 501:
			dismissed = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	protected void release() {
		// Any release records the dialog as seen, whether or not the footer button was pressed.
		super.release();
		markSeen();
	}

	@Override
	public MenuItem2 getLeftCommand() {
		return MenuItems.CLOSE;
	}

	@Override
	public MenuItem2 getRightCommand() {
		return null;
	}

	@Override
	public boolean isFinished() {
		return dismissed;
	}

	protected DialogModel buildWhatsNewScreen() {
		Vector items = new Vector();
		// Resetting here makes every build start the spinner from frame 0.
		tipIndex = 0;
		items.addElement(new MenuItemBuilder()
			.setBadge(Icons.instance().named("whats_new"))
			.setLayout(6)
			.build());
		if (DeviceCapabilities.getInstance().supportsPreview()) {
			items.addElement(buildItem(ResourceStrings.getString(920)));
		}
		items.addElement(buildItem(ResourceStrings.getString(924)));
		items.addElement(buildItem(ResourceStrings.getString(925)));
		MenuFooter footer = new MenuFooter(new MenuItemBuilder()
			.setLabel(ItemKey.create(ResourceStrings.getString(583), StyleConstants.BUTTON_TEXT))
			.setCommand(501)
			.build(), null, null, null);
		DialogModel model = new DialogModel(3, ResourceStrings.getString(927), null, items, footer, null);
		// style is set after construction, so it takes effect only on this returned model.
		model.style = 1;
		return model;
	}
}
