/*
 * Menu callbacks that act on the host field, which must be assigned before any callback runs.
 * Enter shows a toast and hides the menu. Refresh hides the menu. Show opens the menu with this
 * handler. Update shows a toast.
 */
package app.mapview;

import app.strings.LifecycleCallbacks;
import app.strings.MenuCallbacks;
import app.strings.ResourceStrings;

class MenuHandler implements MenuCallbacks {
	MapActivity host;

	@Override
	public void onEnter() {
		host.toast(ResourceStrings.getString(381));
		host.menu.hide();
	}

	@Override
	public void onRefresh() {
		host.menu.hide();
	}

	@Override
	public void onLeave() {
	}

	@Override
	public void onShow() {
		host.menu.show(null, ResourceStrings.getString(379), this);
	}

	@Override
	public boolean isHandled() {
		return false;
	}

	@Override
	public void onAttach(LifecycleCallbacks listener) {
	}

	@Override
	public void onUpdate() {
		host.toast(ResourceStrings.getString(382));
	}

	@Override
	public void onClose() {
	}
}
