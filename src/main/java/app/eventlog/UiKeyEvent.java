/*
 * UI event wrapping an Android KeyEvent rebuilt from the node's action and keycode attributes.
 */
package app.eventlog;

import android.view.KeyEvent;

import org.w3c.dom.Node;

public class UiKeyEvent extends UiEvent {

	private final KeyEvent keyEvent;

	public UiKeyEvent(Node node) {
		super(node);
		String action = getAttribute(node, "action");
		String keycode = getAttribute(node, "keycode");
		// keyDown, keyUp and keyMulti map to the matching KeyEvent actions; any other action
		// throws IllegalArgumentException, and a non-numeric keycode throws NumberFormatException.
		int keyAction = toKeyAction(action);
		this.keyEvent = new KeyEvent(keyAction, Integer.parseInt(keycode));
	}

	private static int toKeyAction(String action) {
		int result;
		if (action.equals("keyDown")) {
			result = KeyEvent.ACTION_DOWN;
		} else if (action.equals("keyUp")) {
			result = KeyEvent.ACTION_UP;
		} else if (action.equals("keyMulti")) {
			result = KeyEvent.ACTION_MULTIPLE;
		} else {
			throw new IllegalArgumentException("bum key action: " + action);
		}
		return result;
	}

	@Override
	public void accept(UiEventVisitor visitor) {
		visitor.visitKey(this);
	}
}
