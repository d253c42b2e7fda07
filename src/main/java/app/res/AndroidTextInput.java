package app.res;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import app.input.Command;
import app.input.ItemListener;
import app.input.MenuItem2;

/**
 * A text input shown as a dialog with one edit field. The label is the text; confirming reports
 * the confirm item to the listener, cancelling reports the cancel item.
 */
final class AndroidTextInput implements Command, DialogInterface.OnClickListener {
	/** Level flags: a phone number, a password, several lines. */
	static final int PHONE = 8;
	static final int PASSWORD = 65536;
	static final int MULTI_LINE = 16777216;

	private final Context context;
	private final String title;
	private final MenuItem2 confirmItem;
	private final MenuItem2 cancelItem;
	private ItemListener listener;
	private String label = "";
	private int maxLength;
	private int level;
	private EditText field;

	AndroidTextInput(Context context, ItemListener listener, String title,
			MenuItem2 confirmItem, MenuItem2 cancelItem) {
		this.context = context;
		this.listener = listener;
		this.title = title;
		this.confirmItem = confirmItem;
		this.cancelItem = cancelItem;
	}

	/** Shows the dialog, on the main thread. */
	public void run() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				show();
			}
		});
	}

	private void show() {
		field = new EditText(context);
		int type = InputType.TYPE_CLASS_TEXT;
		if ((level & PHONE) != 0) {
			type = InputType.TYPE_CLASS_PHONE;
		} else if ((level & PASSWORD) != 0) {
			type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else if ((level & MULTI_LINE) != 0) {
			type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		field.setInputType(type);
		if (maxLength > 0) {
			field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		}
		field.setText(label);
		field.setSelection(field.getText().length());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(field);
		builder.setPositiveButton(confirmItem == null ? "OK" : confirmItem.getTitle(), this);
		builder.setNegativeButton(cancelItem == null ? "Cancel" : cancelItem.getTitle(), this);
		builder.setCancelable(false);
		builder.show();
	}

	public void onClick(DialogInterface dialog, int which) {
		boolean confirmed = which == DialogInterface.BUTTON_POSITIVE;
		if (confirmed) {
			label = field.getText().toString();
		}
		if (listener != null) {
			listener.onItemChanged(confirmed ? confirmItem : cancelItem, this);
		}
	}

	/** The longest text that can be entered; 0 for no limit. */
	public void setDelay(int delay) {
		maxLength = delay;
	}

	public void setListener(ItemListener listener) {
		this.listener = listener;
	}

	public void setLabel(String label) {
		this.label = (label == null) ? "" : label;
	}

	public String getLabel() {
		return label;
	}

	/** The kind of text: PHONE, PASSWORD or MULTI_LINE, else plain text. */
	public void setLevel(int level) {
		this.level = level;
	}
}
