/*
 * Builds dialog models for record screens from a LayerController's records. buildMainPage makes
 * the list page with its status and pending banners. buildDetailPage and buildActionPage make
 * per-record pages, and buildHeader summarizes the current record. Rows come from MenuItemBuilder
 * chains made of ItemKey text parts whose style depends on whether the record is active.
 * Per-record pages share a header from createActions and buttons from getButtons.
 */
package app.handlers;

import app.core.AppContext;
import app.input.MenuItem2;
import java.util.Vector;
import app.actions.RecordAction;
import app.actions.RecordActionHandler;
import app.actions.SelectionState;
import app.browser.layer.LayerController;
import app.dialog.DialogBanners;
import app.dialog.DialogModel;
import app.dialog.DialogHeader;
import app.format.LocationRows;
import app.mapview.ActionCodes;
import app.mapview.ItemAction;
import app.mapview.ItemKey;
import app.mapview.MapView;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.MenuItem;
import app.mapview.StyleConstants;
import app.strings.DeviceCapabilities;
import app.strings.ResourceStrings;
import app.ui4.TimeFormat;
import html.TextUtil;

public class ReportBuilder extends MenuListener {
	private final LayerController source;

	private final MapView context;

	/**
	 * Reset to 0 at the start of each buildMainPage call, added to the main list position there,
	 * and read by getCount.
	 */
	private int count = 0;

	public ReportBuilder(LayerController source, MapView context) {
		this.source = source;
		this.context = context;
	}

	/**
	 * Formats label and value into one text and asks the source for a row, using the id both as
	 * the row id and to pick row options.
	 */
	private MenuItem createItem(String label, String value, int id) {
		String text = formatLabel(label, value);
		return source.createRow(text, null, id, LayerController
				.rowOptions(id));
	}

	/**
	 * Adds nothing unless the record is active or waiting. For the subtitle, an active or
	 * confirmed record with a location shows its trimmed status text, or string 297 when that is
	 * empty. Without a location it shows string 301. Any other waiting record shows 288. Only
	 * active records get a distance part.
	 */
	private void addItem(int index, RecordActionHandler callback, Vector items) {
		RecordEntry record = source.getRecords()
				.getItem(index);

		if (record.isActive() || record.isWaiting()) {
			String note = getNote(record);
			String subtitle = "";

			if (record.isActive() || record.isConfirmed()) {
				if (record.getLocation() != null) {
					subtitle = record.getStatusText(false).trim();
					if (TextUtil.isEmpty(subtitle)) {
						subtitle = ResourceStrings.getString(297);
					}
				} else {
					subtitle = ResourceStrings.getString(301);
				}
			} else if (record.isWaiting()) {
				subtitle = ResourceStrings.getString(288);
			}

			Vector row = new Vector(2);
			row.addElement(ItemKey.createBold(
					formatAddress(record),
					record.isActive() ? StyleConstants.TITLE_ACTIVE : StyleConstants.TITLE_INACTIVE));
			row.addElement(ItemKey.createBold(subtitle,
					record.isActive() ? StyleConstants.SUBTITLE_ACTIVE
							: StyleConstants.SUBTITLE_INACTIVE));

			if (record.isActive()) {
				LocationRows.append(context, row, record.getLocation(),
						StyleConstants.DISTANCE);
			}

			// The row carries the record's position in the list as its index.
			MenuItemBuilder builder = new MenuItemBuilder().setLabel(row).setCommand(302)
					.setIndex(index).setSelectable(false);

			// A note adds a third text part and switches the layout to 13.
			if (note != null) {
				builder.add(ItemKey.createBold(note,
						StyleConstants.NOTE)).setLayout(13);
			}

			builder.setAction(ItemAction.forRecord(new RecordAction(
					record.getId(), ActionCodes.SHOW_DETAILS),
					callback));

			builder.setTag(record);
			items.addElement(builder.build());
		}
	}

	/**
	 * Only records with a header produce a row. The row holds label 344, the text from getSubtitle
	 * and the distance, uses layout 12 and is wired to the SHOW_HEADER command.
	 */
	private void addSectionHeader(RecordEntry record, Vector items) {
		if (record.hasHeader()) {
			Vector summary = new Vector();
			summary.addElement(ItemKey.createBold(
					ResourceStrings.getString(344), StyleConstants.HEADER_LABEL));
			summary.addElement(ItemKey.createBold(getSubtitle(record), StyleConstants.SUBTITLE_ACTIVE));
			LocationRows.append(context, summary, record.getLocation(), StyleConstants.SUBTITLE_ACTIVE);
			ActionCodes icons = ActionCodes.getInstance();
			MenuItemBuilder headerBuilder = new MenuItemBuilder().setLabel(summary).setLayout(12).setCommand(1).setAction(ItemAction.forCommand(String.valueOf(ActionCodes.SHOW_HEADER), icons.getHandler()));
			String note = getNote(record);

			if (note != null) {
				headerBuilder.add(ItemKey.createBold(note, StyleConstants.HEADER_NOTE)).setLayout(12);
			}

			items.addElement(headerBuilder.build());
		}
	}

	/**
	 * Uses the trimmed title, or the trimmed name when the title is empty, then appends the suffix
	 * when it is not null. For example, title "  ", name "Oak" and suffix " 4B" give "Oak 4B".
	 */
	private String formatAddress(RecordEntry record) {
		String pickupLabel = record.getTitle().trim();
		if (pickupLabel.length() == 0) {
			pickupLabel = record.getName().trim();
		}

		String unitSuffix = record.getSuffix();
		return unitSuffix != null ? pickupLabel + unitSuffix : pickupLabel;
	}

	private void addNameRow(RecordEntry record, Vector items) {
		String name = record.getName();
		items.addElement(createItem(ResourceStrings.getString(58), name, 327));
		return;
	}

	/**
	 * Active records show status text, falling back to string 297; waiting records show string
	 * 288; any other record gives an empty string.
	 */
	private String getSubtitle(RecordEntry record) {
		StringBuffer buffer = new StringBuffer();
		if (record.isActive()) {
			String display = record.getStatusText(true);
			if (TextUtil.isEmpty(display)) {
				display = ResourceStrings.getString(297);
			}
			buffer.append(display);
		} else if (record.isWaiting()) {
			buffer.append(ResourceStrings.getString(288));
		}
		return buffer.toString();
	}

	/**
	 * Holds the header row if there is one, then command rows 315 and 318, with createActions as
	 * the dialog header and buttons from getButtons.
	 */
	public DialogModel buildDetailPage(RecordEntry record, RecordActionHandler callback) {
		Vector items = new Vector();
		addSectionHeader(record, items);

		if (1 != 0) {
			items.addElement(source.createCommandRow(
					ResourceStrings.getString(359), 315));
		}

		items.addElement(source.createCommandRow(
				ResourceStrings.getString(281), 318));

		return new DialogModel(6, null,
				createActions(record, callback), items,
				null, getButtons(record));
	}

	/**
	 * Adds the phone row only when the phone is non-empty, marked visible, and the device can make
	 * calls.
	 */
	private void addOptionalRow(RecordEntry record, Vector items) {
		if (!TextUtil.isEmpty(record.getPhone()) && record.isPhoneVisible()
				&& DeviceCapabilities.getInstance().canMakeCalls()) {
			items.addElement(createItem(ResourceStrings.getString(56),
					record.getPhone(), 6));
		}

	}

	/**
	 * With no update time above 0, string 352 is shown. Otherwise the elapsed time is shown, for
	 * example now 1000 and last update 940 gives formatDuration(60), with the pending count added
	 * when it is above 0.
	 */
	private String getStatusText() {
		String text;
		if (source.getLastUpdateTime() > 0L) {
			String formatted = TimeFormat.formatDuration(AppContext.getInstance()
					.getClock().now() - source.getLastUpdateTime());

			int count = source.getRecords().countPending();
			if (count > 0) {
				text = StringUtil
						.format(
								ResourceStrings.getString(36),
								"" + count, formatted);
			} else {
				text = TextUtil.format(
						ResourceStrings.getString(35),
						formatted);
			}
		} else {
			text = ResourceStrings.getString(352);
		}
		return text;
	}

	private void addDetailRow(RecordEntry record, Vector items) {
		items.addElement(createItem(
				ResourceStrings.getString(21),
				record.getName(), 328));
		return;
	}

	/**
	 * SELECT appears only for records that are active and have a header; MENU and CLOSE are always
	 * present.
	 */
	private MenuItem2[] getButtons(RecordEntry record) {
		if (record.isActive() && record.hasHeader()) {
			return new MenuItem2[] { MenuItems.SELECT,
					MenuItems.MENU, MenuItems.CLOSE };
		} else {
			return new MenuItem2[] { MenuItems.MENU,
					MenuItems.CLOSE };
		}
	}

	/**
	 * The title is the untrimmed title plus any suffix, without falling back to the name. The flag
	 * passed to ItemKey.create is true only when there is no note.
	 */
	private Vector buildDetails(RecordEntry record) {
		Vector items = new Vector(3);
		String note = record.getTitle();
		String unit = record.getSuffix();
		String itemNum = getNote(record);

		items.addElement(ItemKey.create(
				unit != null ? note + unit : note,
				StyleConstants.SUMMARY_TITLE, itemNum == null));
		if (itemNum != null) {
			items.addElement(ItemKey.createBold(
					itemNum, StyleConstants.SUMMARY_NOTE));
		}

		String meta = record.getStatusText(false);

		if (!TextUtil.isEmpty(meta)) {
			items.addElement(ItemKey.createBold(
					meta, StyleConstants.SUMMARY_META));
		}

		return items;
	}

	public int getCount() {
		return count;
	}

	public DialogModel buildMainPage() {
		count = 0;
		Vector items = new Vector();

		// Status banner text is string 298 when the setting is on and 296 for the second setting.
		// It is null when the setting is off or in any other state, which leaves out the banner.
		String statusText;
		if (LocationReportingPrivacy.isSettingOff()) {
			statusText = null;
		} else if (LocationReportingPrivacy.isSettingOn()) {
			statusText = ResourceStrings.getString(298);
		} else if (LocationReportingPrivacy.isSettingSecond()) {
			statusText = ResourceStrings.getString(296);
		} else {
			statusText = null;
		}

		MenuItem statusItem;
		if (statusText != null) {
			MenuItemBuilder statusBuilder = new MenuItemBuilder().setLabel(ItemKey
					.createBold(statusText, StyleConstants.STATUS_BANNER))
					.setLayout(4).setCommand(306);
			statusItem = statusBuilder.build();
		} else {
			statusItem = null;
		}

		// Pending banner text is string 319 for exactly one item needing attention and format 315
		// with the count for more. It is null for none.
		String defaultMessage;
		Vector pending = source.getRecords().getActiveItems();
		if (pending.size() == 1) {
			defaultMessage = ResourceStrings.getString(319);
		} else if (pending.size() > 1) {
			defaultMessage = StringUtil
					.format(
							ResourceStrings.getString(315),
							"" + pending.size());
		} else {
			defaultMessage = null;
		}

		MenuItem emptyItem;
		if (defaultMessage != null) {
			MenuItemBuilder emptyBuilder = new MenuItemBuilder().setLabel(ItemKey
					.createBold(defaultMessage, StyleConstants.PENDING_BANNER))
					.setLayout(4).setCommand(300);
			emptyItem = emptyBuilder.build();
		} else {
			emptyItem = null;
		}

		RecordActionHandler cb = new RecordActionHandler(
				source.getView(), source.getRecords(), ActionCodes.SHOW_DETAILS);

		// Every record position goes to addItem, which skips records that are neither active nor
		// waiting.
		for (int i = 0; i < source.getRecords().size(); i++) {
			addItem(i, cb, items);
		}

		MenuItem2[] toolbar = new MenuItem2[] { MenuItems.SELECT,
				MenuItems.REFRESH, MenuItems.MENU,
				MenuItems.SETTINGS };

		SelectionState opt = source.getSelectionState();
		long srccamera = opt.getSelectedId();

		// With no stored position and no selected id, the position becomes count. With a selected
		// id, it becomes that id's index plus count, so an id not in the list gives count - 1. A
		// stored position with no selection is left as it is.
		if (opt.getPositions()[LayerController.MAIN_LIST] == -1
				&& srccamera == -1L) {
			opt.setPosition(LayerController.MAIN_LIST, count);
		} else if (srccamera != -1L) {
			opt.setPosition(LayerController.MAIN_LIST,
					source.getRecords()
							.indexOf(srccamera)
							+ count);
		}

		DialogBanners dgref = new DialogBanners(statusItem, emptyItem,
				null, null);

		DialogModel result = new DialogModel(11, getStatusText(),
				null, items, dgref, toolbar);
		// Marked persistent, unlike the detail and action pages.
		result.persistent = true;

		return result;
	}

	public DialogModel buildActionPage(
			RecordEntry record, RecordActionHandler callback) {
		Vector items = new Vector();

		// A record that is not active gets only the trailing command row 317. An active one gets
		// header, name, phone, optional phone, detail, location and record rows, in that order.
		if (record.isActive()) {
			addSectionHeader(record, items);
			addNameRow(record, items);
			source.addPhoneRows(record.getPhone(), items);
			addOptionalRow(record, items);
			addDetailRow(record, items);
			source.addLocationRows(record.getLocation(), items);
			source.addRecordRows(record, items);
		}

		if (record.isActive()) {
			String text;
			int resourceId;

			// Availability is checked before busy. An unavailable record shows 362 with id 310
			// even if it is busy, a busy available one shows 358 with 309, and any other shows 373
			// with 308.
			if (!record.isAvailable()) {
				text = ResourceStrings.getString(362);
				resourceId = 310;
			} else if (record.isBusy()) {
				text = ResourceStrings.getString(358);
				resourceId = 309;
			} else {
				text = ResourceStrings.getString(373);
				resourceId = 308;
			}

			items.addElement(createItem(ResourceStrings.getString(61), text,
					resourceId));
		}

		items.addElement(source.createCommandRow(
				ResourceStrings.getString(371), 317));

		return new DialogModel(7, null,
				createActions(record, callback), items,
				null, getButtons(record));
	}

	/**
	 * Summarizes the source's current record with buildDetails in a single row.
	 */
	public MenuItem buildHeader() {
		Vector components = buildDetails(source.getCurrentRecord());
		return new MenuItemBuilder().setLabel(components).build();
	}

	/**
	 * The title comes from formatAddress, followed by the name when it is non-empty. A confirmed
	 * record on a device that cannot make calls also shows its phone label, or the phone number
	 * when the label is empty. The row's action uses code 2 for this record.
	 */
	private DialogHeader createActions(RecordEntry record,
			RecordActionHandler callback) {
		Vector components = new Vector(3);
		components.addElement(ItemKey.createBold(
				formatAddress(record), StyleConstants.DETAIL_TITLE));

		String label = record.getName();

		if (!TextUtil.isEmpty(label)) {
			components.addElement(ItemKey.createBold(
					label, StyleConstants.DETAIL_LINE));
		}

		if (record.isConfirmed() && !DeviceCapabilities.getInstance().canMakeCalls()) {
			String pickupLabel = record.getPhoneLabel();
			if (TextUtil.isEmpty(pickupLabel)) {
				pickupLabel = record.getPhone();
			}

			if (!TextUtil.isEmpty(pickupLabel)) {
				components.addElement(ItemKey.createBold(
						pickupLabel, StyleConstants.DETAIL_LINE));
			}

		}

		MenuItemBuilder builder = new MenuItemBuilder()
				.setLabel(components)
				.setAction(ItemAction.forRecord(new RecordAction(record.getId(),
						2), callback)).setTag(
						record);

		String note = getNote(record);

		if (note != null) {
		}

		return new DialogHeader(builder.build(), null);
	}
};
