/*
 * Shows a loading dialog that runs a Job and passes its outcome to a ResultListener. start has to
 * be called with a message id and listener first, since initialize reads messageId and both
 * command 10 and release call the listener. The result field is what the key and pointer handlers
 * return: 1 after success, 2 after back or cancel, 3 after command 12.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.handlers.ActionException;
import app.mapview.MenuItems;
import app.model.ProgressModel;
import app.platform.Job;
import app.strings.ResourceStrings;

public class ProgressScreen extends BaseScreen {
	private int messageId;
	private Job job;
	private ResultListener listener;
	private int result;

	public ProgressScreen(ScreenContext context, Job job) {
		super(context);
		this.job = job;
	}

	@Override
	public int handleKeyEvent(KeyPress event) {
		if (screenView != null) {
			screenView.handleKeyEvent(event);
		}
		return result;
	}

	@Override
	public int handlePointerEvent(MotionSample event) {
		if (screenView != null) {
			screenView.handlePointerEvent(event);
		}
		return result;
	}

	@Override
	protected void initialize() {
		ProgressModel model = new ProgressModel(4, ResourceStrings.getString(372), messageId);
		try {
			// A failed creation leaves screenView null, which the event handlers check before
			// forwarding.
			screenView = ComponentFactory.getInstance().createLoadingDialog(model, this, job);
		} catch (ActionException e) {
			// a failed creation clears the view and reports the job as cancelled
			screenView = null;
			goBack();
			return;
		}
		screenView.setFocusIndex(-1);
	}

	public void start(int message, ResultListener aListener) {
		listener = aListener;
		messageId = message;
		refresh();
	}

	/**
	 * Command 10 hands data to the listener as a JobResult and finishes; commands 11 and 13 go
	 * back, which finishes with result 2.
	 */
	@Override
	public boolean handleCommand(int command, int index, Object data) {
		switch (command) {
		case 10:
			this.result = 1;
			listener.onResult((JobResult) data);
			finish();
			break;
		case 11:
			goBack();
			break;
		case 12:
			this.result = 3;
			break;
		case 13:
			goBack();
			break;
		}
		return true;
	}

	/**
	 * Calls onCancel on every teardown, so listener must already have been set by start.
	 */
	@Override
	protected void release() {
		super.release();
		listener.onCancel();
	}

	@Override
	public MenuItem2 getLeftCommand() {
		return MenuItems.BACK;
	}

	@Override
	public void goBack() {
		this.result = 2;
		finish();
	}
}
