/*
 * Input listener that posts an InviteRequest for the entered number, signed with the own device's
 * nickname or, when that is empty, its device name.
 */
package app.handlers;

import input.InputListener;
import app.net.EventBus;
import html.TextUtil;

final class NumberEntryListener implements InputListener {
	final LocationHistoryHandler handler;

	NumberEntryListener(LocationHistoryHandler owner) {
		handler = owner;
	}

	@Override
	public void onInput(String number) {
		Device file = handler.account.getRecords().getOwnDevice();
		String name = file.getNickname();
		if (TextUtil.isEmpty(name)) name = file.getName();
		EventBus.getInstance().post(new InviteRequest(number, null, name, null,
				handler.api, new InviteResultListener(this)));
	}
}
