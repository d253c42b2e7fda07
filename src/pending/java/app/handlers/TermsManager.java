package app.handlers;

import app.browser.layer.LayerManager;
import logging.Logger;
import callbacks.MapCallbacks;
import app.strings.ConfigProvider;
import app.strings.ResourceStrings;
import app.ui.MainView;
import app.tags.ProtoMessage;

public class TermsManager extends AccountSetting {
	private LayerManager settings;

	private static TermsManager instance;

	private TermsManager(MapCallbacks handler, MainView parent,
			ConfigProvider configProvider) {
		super(handler, parent, configProvider);
	}

	/**
	 * The first call's arguments build the single instance; later calls return that same instance
	 * and ignore their arguments.
	 */
	public static synchronized TermsManager getInstance(MapCallbacks handler,
			MainView parent,
			ConfigProvider configProvider) {
		if (instance == null) {
			instance = new TermsManager(handler, parent, configProvider);
		}
		return instance;
	}

	/**
	 * Returns false until getInstance has created the instance.
	 */
	public static boolean isReady() {
		return instance != null
				&& instance.isFlagEnabled("TERMS_ACCEPTED_SETTING");
	}

	@Override
	public void showPrompt() {
		api.showConfirmation(ResourceStrings.getString(346),
				ResourceStrings.getString(347), this);
	}

	@Override
	protected SettingHandler createHandler(MainView view, MapCallbacks dispatcher,
			AccountSetting accountsetting, boolean flag) {
		return new TermsHandler(view, dispatcher, this, flag);
	}

	public void setSettings(LayerManager managersettings) {
		this.settings = managersettings;
	}

	/**
	 * Returns true only when the inner message exists and field 2 is present and reads as true.
	 * IllegalArgumentException or ClassCastException while reading that field is caught, and the
	 * result stays false.
	 */
	@Override
	protected boolean parseResponse(ProtoMessage response) {
		ProtoMessage inner = response.getMessage(3).getMessage(1);
		if (inner != null) {
			boolean accepted = false;
			try {
				if (inner.has(2))
					accepted = inner.getBool(2);
			} catch (IllegalArgumentException e) {
			} catch (ClassCastException e) {
			}
			return accepted;
		}
		return false;
	}

	@Override
	public synchronized void reset() {
		super.reset();

		if (settings != null) {
			if (settings.getTopLayer() != null) {
				settings.closeLayer(3);
			}
			settings.getLayerStack().setLayer(3, null);
		}
	}

	@Override
	protected void onBeforeSync() {
		Logger.log((short) 61, "a", "s");
	}

	/**
	 * Must match the key that isReady checks.
	 */
	@Override
	protected String getSettingKey() {
		return "TERMS_ACCEPTED_SETTING";
	}
};
