/*
 * Shows a two-button confirmation dialog and reports the user's choice to an ActionListener.
 * configure stores the texts, the enabled flag and the listener, then calls begin; start4 rebuilds
 * the dialog from buildModel each time the screen starts. Key and pointer events go to the dialog,
 * and button commands come back through onResult. The state field tracks progress: start4 and
 * unhandled commands set 3, and a confirm, dismiss or (when enabled) done sets 1, which isFinished
 * reports as finished.
 */
package app.ui3;

import app.dialog.DialogModel;
import app.dialog.MenuModel;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.StringTable;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;

public class BaseScreen extends BaseNavState {

	protected String titleA;
	protected String titleB;
	protected String subtitleA;
	protected String subtitleB;
	protected boolean enabled;
	protected ActionListener listener;
	/**
	 * Progress code returned by both event handlers; 1 or 2 counts as finished in isFinished, and
	 * start4 resets it to 3.
	 */
	protected int state = 3;

	protected BaseScreen(MainController b) {
		super(b);
	}

	@Override
	public int handleKeyEvent(KeyPress event) {
		// A repeat count of 8 ends the dialog through onDone instead of reaching the dialog; every
		// other key goes to currentScreen.
		if (event.getRepeatCount() == 8) {
			onDone();
		} else {
			currentScreen.handleKeyEvent(event);
		}
		return state;
	}

	@Override
	public int handlePointerEvent(MotionSample event) {
		currentScreen.handlePointerEvent(event);
		return state;
	}

	@Override
	protected void start4() {
		state = 3;
		// Reset state before building so a restarted screen is no longer finished; index -1 starts
		// with no button selected.
		currentScreen = ComponentFactory.getInstance().createDialog(buildModel(), this);
		currentScreen.setSelectedIndex(-1);
	}

	public void configure(
			String titleA,
			String titleB,
			String subtitleA,
			String subtitleB,
			boolean enabled,
			ActionListener listener) {
		this.titleA = titleA;
		this.titleB = titleB;
		// A null subtitle falls back to a string-table text, so each button always has a label.
		this.subtitleA = subtitleA == null ? StringTable.getString(581) : subtitleA;
		this.subtitleB = subtitleB == null ? StringTable.getString(97) : subtitleB;
		this.enabled = enabled;
		this.listener = listener;
		// Called last so the dialog built on start already sees the new fields.
		begin();
	}

	@Override
	public boolean onResult(int command, int eventType, Object event) {
		boolean handled = true;
		switch (command) {
			// Command ids match the action ids that buildModel gives the two buttons: 501 confirms
			// and 502 dismisses, and both finish the screen.
			case 501:
				listener.onConfirm();
				state = 1;
				break;
			case 502:
				listener.onDismiss();
				state = 1;
				break;
			default:
				// Other commands keep the dialog open and report false so the caller can handle
				// them.
				state = 3;
				handled = false;
		}
		return handled;
	}

	@Override
	public MenuItem2 getDefaultMode() {
		return enabled ? SettingsKeys.setting01 : null;
	}

	@Override
	public MenuItem2 getCurrentMode() {
		return SettingsKeys.setting03;
	}

	@Override
	public void onDone() {
		// When enabled is false, this does nothing and the screen stays open.
		if (enabled) {
			listener.onFailure();
			state = 1;
		}
	}

	/**
	 * titleB becomes the body label, subtitleA the 501 button and subtitleB the 502 button; titleA
	 * is the dialog title.
	 */
	protected DialogModel buildModel() {
		ComponentSpec no =
				new ComponentBuilder()
						.setItems(NamedKey.create(titleB, TypeTag.LABEL))
						.build();
		ComponentSpec so =
				new ComponentBuilder()
						.setItems(NamedKey.create(subtitleA, TypeTag.VALUE))
						.setActionId(501)
						.build();
		ComponentSpec spec =
				new ComponentBuilder()
						.setItems(NamedKey.create(subtitleB, TypeTag.VALUE))
						.setActionId(502)
						.build();
		MenuModel menu = new MenuModel(so, spec, null, null);
		return new DialogModel(2, titleA, null, null, no, null, menu, null, null);
	}

	@Override
	public boolean isFinished() {
		return state == 1 || state == 2;
	}
}
