/*
 * Dialog listener for a ReportPrompt. Confirming or dismissing clears the prompt's handler from
 * ErrorReporter and dismisses its screen. Selecting a value enqueues a ReportRequest for the
 * prompt's item with that value.
 */
package app.handlers;

import app.net.PacketQueue;
import app.strings.ErrorReporter;
import app.ui.DialogListener;

final class ClickHandler implements DialogListener {
	final ReportPrompt prompt;

	ClickHandler(ReportPrompt prompt) {
		this.prompt = prompt;
	}

	@Override
	public void onConfirm() {
		ErrorReporter.getInstance().clear(prompt.handler);
		prompt.screen.dismiss();
	}

	@Override
	public void onSelect(int value) {
		PacketQueue.getInstance().enqueue(
				new ReportRequest(true, value, prompt.itemId,
						new ReportCallback(prompt.handler)));
	}

	@Override
	public void onDismiss() {
		ErrorReporter.getInstance().clear(prompt.handler);
		prompt.screen.dismiss();
	}
}
