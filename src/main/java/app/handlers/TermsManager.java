/*
 * Keeps one shared TermsManager, created by the first getInstance call; later calls return that
 * instance and ignore their arguments. isReady stays false until the instance exists and reports
 * itself enabled under the setting key. isAccepted reads boolean field 2 of the message at field 1
 * of field 3. It treats a missing inner message, a missing field, or a thrown
 * IllegalArgumentException or ClassCastException as not accepted. createReplyTask supplies a
 * TermsCheckTask bound to this setting.
 */
package app.handlers;

import app.locationhistory.AbstractLocationSetting;
import app.locationhistory.SettingReplyTask;
import app.locationhistory.TermsCheckTask;
import logging.Logger;
import callbacks.MapCallbacks;
import app.strings.ResourceStrings;
import app.ui3.MainController;
import app.tags.ProtoMessage;

/**
 * The location terms setting: whether the user accepted the location terms, checked with the
 * server and stored under TERMS_ACCEPTED_SETTING.
 */
public class TermsManager extends AbstractLocationSetting {
	private static TermsManager instance;

	private TermsManager(MapCallbacks handler, MainController parent,
			app.model.MainController configProvider) {
		super(handler, parent, configProvider);
	}

	public static synchronized TermsManager getInstance(MapCallbacks handler,
			MainController parent,
			app.model.MainController configProvider) {
		if (instance == null) {
			instance = new TermsManager(handler, parent, configProvider);
		}
		return instance;
	}

	public static boolean isReady() {
		return instance != null
				&& instance.isEnabled("TERMS_ACCEPTED_SETTING");
	}

	@Override
	public void promptSignIn() {
		handler.openState(ResourceStrings.getString(346),
				ResourceStrings.getString(347), this);
	}

	@Override
	protected SettingReplyTask createReplyTask(MainController view, MapCallbacks dispatcher,
			AbstractLocationSetting accountsetting, boolean flag) {
		return new TermsCheckTask(view, dispatcher, this, flag);
	}

	@Override
	protected boolean isAccepted(ProtoMessage response) {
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
	protected void beforeChange() {
		// Logs event code 61 with category "a" and action "s".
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
