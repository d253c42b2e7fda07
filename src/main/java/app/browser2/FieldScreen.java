/*
 * A QuizScreen variant that, when built, forces its selection model to index 0 and priority 2, and
 * then reports view type 18 and is clickable but neither locked nor selectable. When done and not
 * busy, it reads the code of the top dialog result. Code 12 pops that result, removes this layer
 * and notifies the layer now on top according to that layer's view type. Any other code goes to
 * the parent's handling.
 */
package app.browser2;

import app.map.MapView;
import app.model.ListSelection;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import photocache.ImageLoader;
import photocache.PhotoManager;

public class FieldScreen extends QuizScreen {

	/**
	 * Instantiates a new field screen.
	 * 
	 * @param host
	 *            the host
	 * @param screen
	 *            the state
	 * @param layer
	 *            the layer
	 * @param model
	 *            the model
	 * @param mode
	 *            the mode
	 */
	protected FieldScreen(final MapController host, final MapView screen,
			final NavigationView2 layer, final ListSelection model,
			final int mode, final PhotoManager location,
			final ImageLoader source) {
		super(host, screen, layer, model, mode, location, source);

		// set both priority & index
		model.setIndex(0);
		// Index and priority are set after the parent constructor has run.
		model.setPriority((byte) 2);
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	public void onDone() {
		if (isBusy() == false) {
			// The result is only peeked here, so for codes other than 12 it is still on the stack
			// when super.onDone reads it.
			int page = host.getDialogHolder().peek().getCode();

			switch (page) {
			case 12:
				host.getDialogHolder().pop();
				host.getMapDisplay().removeAndHideLayer(this);

				// This layer was removed just above, so the top layer is the one that was beneath
				// it.
				final AbstractItemPanel panel = host.getMapDisplay()
						.getTopLayer();
				switch (panel.getViewType()) {
				// The casts rely on view type 13 meaning a ResultListScreen and types 0, 2 and 3
				// meaning a BrowseScreen.
				case 13:
					((ResultListScreen) panel).showStream();
					break;

				case 3:
				case 2:
				case 0:
					final BrowseScreen screen = (BrowseScreen) panel;

					screen.dismissOverlay();
					break;
					
				default:
					break;
				}
				break;

			default:
				super.onDone();
				break;
			}

		}
	}

	@Override
	public int getViewType() {
		return 18;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}
	
}
