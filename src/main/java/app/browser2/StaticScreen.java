/*
 * A LayerView shown with night rendering, with title string 487, a fixed background glyph, view
 * type 7 and no list listener. Enabling touch and disposing run the parent's setup and teardown
 * only when the details model has a non-empty name. Night mode is switched on or off and the host
 * repainted whatever the name is.
 */
package app.browser2;

import app.map.MapView;
import app.map.MapSession;
import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.ui4.UiHelper;
import app.layers.LayerModel;
import html.TextUtil;
import photocache.ImageLoader;
import photocache.PhotoManager;

public class StaticScreen extends LayerView {

	/**
	 * Instantiates a new static screen.
	 * 
	 * @param host
	 *            the host
	 * @param screen
	 *            the state
	 * @param layer
	 *            the layer
	 * @param stateModel
	 *            the state model
	 * @param mapModel
	 *            the map model
	 * @param source
	 *            the source
	 * @param location
	 *            the location
	 */
	protected StaticScreen(final MapController host,
			final MapView screen, final NavigationView2 layer,
			final LayerModel stateModel,
			final MapSession mapModel,
			final ImageLoader source, final PhotoManager location) {
		super(host, screen, layer, stateModel, mapModel, source, location);
	}

	/**
	 * The body is empty, so this screen attaches no list listener.
	 */
	@Override
	protected void attachListListener() {

	}

	@Override
	protected boolean contentHeight() {
		return false;
	}

	@Override
	public String getTitle() {
		return StringTable.getString(487);
	}

	@Override
	public Image getBackground() {
		return metrics.getMainLayout().getGlyphImage(UiHelper.glyphAUpperF);
	}

	@Override
	public boolean isTouchEnabled() {
		if (TextUtil.isEmpty(getDetails().getName()) == false) {
			// The parent's return value is ignored, and this method returns true even when the
			// parent setup was skipped.
			super.isTouchEnabled();
		}

		renderer.setNightMode(true);
		host.invalidate();

		return true;
	}

	@Override
	public void dispose() {
		if (TextUtil.isEmpty(getDetails().getName()) == false) {
			super.dispose();
		}

		// Night mode is switched off even when the parent teardown was skipped.
		renderer.setNightMode(false);
		host.invalidate();
	}

	@Override
	public int getViewType() {
		return 7;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	protected boolean isWalkingRoute() {
		return true;
	}
}
