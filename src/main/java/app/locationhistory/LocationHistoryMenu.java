/*
 * Turns the items of a FriendsLayer into dialog models for the location history screens.
 * createSection builds the list screen: a privacy notice, a count of delivered items, one row per
 * failed or draft item, and the restored selection slot in the layer's StateStore. buildSelfList
 * and buildItemList build single-item dialogs around the header from buildRow, and createHeader
 * describes the layer's current item. Rows are ComponentBuilder specs of NamedKey cells tagged
 * with TypeTag, with text from StringTable and photos from a PhotoImageFactory.
 */
package app.locationhistory;

import app.core.AppContext;
import app.browser2.FriendsLayer;
import app.dialog.DialogModel;
import app.dialog.MenuModel;
import app.dialog.HeaderModel;
import app.input.MenuItem2;
import app.labs.DistanceHeadingLab;
import app.model.NavSettings;
import app.ui4.TimeFormat;
import app.model.StringTable;
import app.photos.PhotoRef;
import app.render.PhotoImageFactory;
import app.friends.StateStore;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;
import java.util.Vector;

/**
 *  Builds visual models for the location history screens:
 *    - the list of recent location messages
 *    - the detail page for a single message
 *    - the per-message menu
 */
public class LocationHistoryMenu extends MenuItemBase {

    private final FriendsLayer model;
    /**
     * Only handed to DistanceHeadingLab so that distance text can be appended to rows.
     */
    private final MapController listener;
    private int count = 0;


    public LocationHistoryMenu(FriendsLayer model, MapController listener) {
        this.model = model;
        this.listener = listener;
    }

    /**
     * Builds a header/value row. The row id also picks the icon through FriendsLayer.hintCharFor.
     */
    private ComponentSpec buildItem(String key, String value, int row) {
        NamedKey[] items = buildRows(key, value);
        return model.rowWithKey(items, null,
                row, FriendsLayer.hintCharFor(row));
    }

    private void addItem(int index, PhotoImageFactory context, Vector out) {
        MessageItem item = model.getItems().get(index);
        // Only failed or draft items get a row; all others are skipped here.
        if (!item.isFailed() && !item.isDraft()) {
            return;
        }

        String label = getTimeLabel(item);
        String status = "";
        // Failed items and local drafts show the trimmed display name. They fall back to string
        // 295 when the name is blank, or to string 299 when the item has no content. Other drafts
        // show string 286.
        if (item.isFailed() || item.isLocal()) {
            if (item.getContent() != null) {
                status = item.getDisplayName(false).trim();
                if (TextUtil.isEmpty(status)) {
                    status = StringTable.getString(295);
                }
            } else {
                status = StringTable.getString(299);
            }
        } else if (item.isDraft()) {
            status = StringTable.getString(286);
        }

        Vector cells = new Vector(2);
        // Failed items use the primary label and value styles and also get distance text; drafts
        // use the secondary styles.
        cells.addElement(NamedKey.createHidden(formatTime(item),
                item.isFailed() ? TypeTag.PRIMARY_LABEL : TypeTag.SECONDARY_LABEL));
        cells.addElement(NamedKey.createHidden(status,
                item.isFailed() ? TypeTag.VALUE : TypeTag.SECONDARY_VALUE));

        if (item.isFailed()) {
            DistanceHeadingLab.appendDistanceText(this.listener, cells, 
                    item.getContent(), TypeTag.DISTANCE_VALUE);
        }

        // The action data is the item's position in the full list, not its row number, because
        // skipped items leave gaps.
        ComponentBuilder builder = (new ComponentBuilder())
                .setItems(cells)
                .setActionId(302)
                .setActionData(index)
                .setFocusable(false);

        if (label != null) {
            builder.add(NamedKey.createHidden(label, TypeTag.SUBTITLE))
                    .setLayoutMode(13);
        }

        builder.setLeftEdge(TextSpan.ofSource(new PhotoRef(
                item.getMessageKey().longValue(), UiHelper.sizeMultiplier), context));

        builder.setTag(item);
        out.addElement(builder.build());
    }

    private void addDetailRow(MessageItem item, Vector out) {
        // Items without a location add nothing, so a dialog can lack this row.
        if (!item.hasLocation()) {
            return;
        }

        Vector items = new Vector();
        items.addElement(NamedKey.createHidden(StringTable.getString(
                342), TypeTag.HEADER));
        items.addElement(NamedKey.createHidden(this.describeValue(item), TypeTag.VALUE));
        DistanceHeadingLab.appendDistanceText(this.listener, items, item.getContent(), TypeTag.VALUE);

        UiHelper helper = UiHelper.getInstance();
        ComponentBuilder builder = (new ComponentBuilder())
                .setItems(items)
                .setLayoutMode(12).setActionId(1)
                .setLeftEdge(TextSpan.ofText(String.valueOf(UiHelper.glyphAh), 
                        helper.getIconSet()));
        
        String label = getTimeLabel(item);
        if (label != null) {
            builder.add(NamedKey.createHidden(label, TypeTag.NOTE))
                    .setLayoutMode(12);
        }

        out.addElement(builder.build());
    }

    /**
     * Joins the trimmed sender with the label suffix when one exists; for example, sender "X " and
     * label "*" give "X*".
     */
    private String formatTime(MessageItem item) {
        String sender = item.getSender().trim();
        String suffix = item.getLabel();
        return suffix != null ? sender + suffix : sender;
    }

    private void addNameRow(MessageItem item, Vector out) {
        out.addElement(buildItem(StringTable.getString(58),
                item.getSubject(), 327));
    }

    /**
     * Failed items use the display name fetched with true, falling back to string 295. Drafts get
     * string 286, and any other item yields an empty string.
     */
    private String describeValue(MessageItem item) {
        StringBuffer buf = new StringBuffer();
        if (item.isFailed()) {
            String name = item.getDisplayName(true);
            if (TextUtil.isEmpty(name)) {
                name = StringTable.getString(295);
            }
            buf.append(name);
        } else if (item.isDraft()) {
            buf.append(StringTable.getString(286));
        }
        return buf.toString();
    }

    /**
     * Header for the single-item dialogs. It holds the name line, the subject when non-empty and,
     * for local items while NavSettings is not startable, the title or else the body text.
     */
    private HeaderModel buildRow(MessageItem item, PhotoImageFactory context) {
        Vector items = new Vector(3);
        items.addElement(NamedKey.createHidden(formatTime(item), TypeTag.ROW_LABEL));

        String subject = item.getSubject();
        if (!TextUtil.isEmpty(subject)) {
            items.addElement(NamedKey.createHidden(subject, TypeTag.ROW_DETAIL));
        }

        if (item.isLocal() && !NavSettings.getInstance().isStartable()) {
            String body = item.getTitle();
            if (TextUtil.isEmpty(body)) {
                body = item.getBodyText();
            }
            if (!TextUtil.isEmpty(body)) {
                items.addElement(NamedKey.createHidden(body, TypeTag.ROW_DETAIL));
            }
        }

        ComponentBuilder builder = (new ComponentBuilder())
                .setItems(items)
                .setLeftEdge(TextSpan.ofSource(new PhotoRef(item.getMessageKey().longValue(), 2), context))
                .setTag(item);

        if (getTimeLabel(item) != null) {
        }

        return new HeaderModel(builder.build(), null);
    }

    private void addOptionalRow(MessageItem item, Vector out) {
        // Shown only when the body text is non-empty, the item has attachments and NavSettings is
        // startable, which is the reverse of the startable check in buildRow.
        if (!TextUtil.isEmpty(item.getBodyText())
                && item.hasAttachments()
                && NavSettings.getInstance().isStartable()) {
            out.addElement(buildItem(StringTable.getString(56),
                    item.getBodyText(), 6));
        }
    }

    private String buildSummaryText() {
        String label;
        // A positive getDataCount is taken as a time and subtracted from the clock's now; for
        // example, now 10000 and data 4000 format a duration of 6000. If countActive is above 0,
        // string 36 gets that count and the duration; otherwise string 35 gets just the duration.
        // A zero or negative value gives string 350.
        if (model.getDataCount() > 0L) {
            String elapsed = TimeFormat.formatDuration(AppContext.getInstance()
                    .getClock().now() - model.getDataCount());
            int unread = model.getItems().countActive();
            if (unread > 0) {
                label = TextUtil.format(StringTable.getString(36),
                        String.valueOf(unread), elapsed);
            } else {
                label = TextUtil.format(StringTable.getString(35), elapsed);
            }
        } else {
            label = StringTable.getString(350);
        }
        return label;
    }

    private void addSourceRow(MessageItem item, Vector out) {
        out.addElement(buildItem(StringTable.getString(21),
                item.getSubject(), 328));
    }

    private MenuItem2[] buildColumns(MessageItem item) {
        MenuItem2[] result;
        // Failed items with a location get setting20 ahead of the two keys that every item gets.
        if (item.isFailed() && item.hasLocation()) {
            result = new MenuItem2[]{SettingsKeys.setting20, SettingsKeys.setting18, SettingsKeys.setting23};
        } else {
            result = new MenuItem2[]{SettingsKeys.setting18, SettingsKeys.setting23};
        }
        return result;
    }

    private Vector buildDetails(MessageItem item) {
        Vector details = new Vector(3);

        String name = item.getSender();
        String suffix = item.getLabel();
        String time = MenuItemBase.getTimeLabel(item);

        String title = suffix != null ? name + suffix : name;
        // The third argument is true only when no time line follows the title.
        details.addElement(NamedKey.create(title, TypeTag.TITLE_VALUE, time == null));

        if (time != null) {
            details.addElement(NamedKey.createHidden(time, TypeTag.ADDRESS));
        }

        String email = item.getDisplayName(false);
        if (!TextUtil.isEmpty(email)) {
            details.addElement(NamedKey.createHidden(email, TypeTag.DISPLAY_NAME));
        }

        return details;
    }


    /**
     * createSection sets this to zero on each call.
     */
    public int getHeaderCount() {
        return count;
    }

    /**
     * Builds the detail dialog for a single location message.
     */
    public DialogModel buildSelfList(MessageItem item, PhotoImageFactory context) {
        // The detail row appears only for items with a location; the two text rows always follow.
        Vector rows = new Vector();
        this.addDetailRow(item, rows);
        rows.addElement(this.model.buildTextRow(StringTable.getString(357), 315));
        rows.addElement(this.model.buildTextRow(StringTable.getString(279), 318));
        return new DialogModel(6, null, this.buildRow(item, context),
                rows, null, this.buildColumns(item));
    }

    public DialogModel createSection() {
        this.count = 0;
        Vector items = new Vector();

        String header = null;
        // Privacy off, or any stored mode outside 0 to 2, leaves no notice. Limited uses string
        // 296 and full uses string 294.
        if (LocationPrivacySettings.isOff()) {
            header = null;
        } else if (LocationPrivacySettings.isLimited()) {
            header = StringTable.getString(296);
        } else if (LocationPrivacySettings.isFull()) {
            header = StringTable.getString(294);
        }

        ComponentSpec notice = null;
        if (header != null) {
            notice = (new ComponentBuilder())
                    .setItems(NamedKey.createHidden(header, TypeTag.NOTICE))
                    .setLayoutMode(4).setActionId(306).build();
        }

        Vector visible = this.model.getItems().getVisible();
        String warning = null;
        // Counts delivered items: one gives string 317, more give string 313 filled with the
        // count, and none gives no warning row. This local count shadows the field, so this.count
        // is still 0 in the slot step below.
        int count = visible.size();
        if (count == 1) {
            warning = StringTable.getString(317);
        } else if (count > 1) {
            warning = TextUtil.format(StringTable.getString(
                    313), "" + visible.size());
        }

        ComponentSpec warningRow = null;
        if (warning != null) {
            warningRow = (new ComponentBuilder())
                    .setItems(NamedKey.createHidden(warning, TypeTag.NOTICE_COUNT))
                    .setLayoutMode(4).setActionId(300).build();
        }

        PhotoImageFactory context = new PhotoImageFactory(this.model.getPhotoManager(),
                this.model.getItems(), UiHelper.sizeMultiplier);

        int i = 0;
        // Every item is offered, and addItem drops those that are neither failed nor draft.
        for (int size = this.model.getItems().size(); i < size; ++i) {
            this.addItem(i, context, items);
        }

        MenuItem2[] columns = new MenuItem2[]{SettingsKeys.setting20,
                SettingsKeys.setting21,
                SettingsKeys.setting18,
                SettingsKeys.setting16
        };

        // A slot of -1 together with a pending id of -1 means nothing is stored, and the slot
        // becomes count. A pending id gives count plus the number of failed or draft items, the
        // listed rows, before it. An id missing from the list gives -1, so the slot becomes
        // count - 1.
        StateStore store = this.model.getStateStore();
        long pendingId = store.getItemId();

        if (store.getRowPath()[FriendsLayer.ROW_KEY] == -1 && pendingId == -1L) {
            store.setRow(FriendsLayer.ROW_KEY, this.count);
        } else if (pendingId != -1L) {
            int idx = this.model.getItems().indexOf(pendingId);
            if (idx >= 0) {
                // For example, take items A failed, B neither failed nor draft, C draft, and the
                // pending item D at position 3. Then pos counts A and C and becomes 2.
                int pos = 0;
                for (int j = 0; j < idx; ++j) {
                    MessageItem m = this.model.getItems().get(j);
                    if (m.isFailed() || m.isDraft()) {
                        ++pos;
                    }
                }
                idx = pos;
            }
            store.setRow(FriendsLayer.ROW_KEY, this.count + idx);
        }

        MenuModel menu = new MenuModel(notice, warningRow, null, null);
        DialogModel dialog = new DialogModel(11, this.buildSummaryText(),
                null, items, menu, columns);
        dialog.persistent = true;
        return dialog;
    }

    /**
     * Builds the per-item menu for a history entry.
     */
    public DialogModel buildItemList(MessageItem item, PhotoImageFactory context) {
        Vector rows = new Vector();
        // Only failed items get the detail, name, address, optional, source, status and item rows
        // and the state row below. Other items get just the closing text row.
        if (item.isFailed()) {
            this.addDetailRow(item, rows);
            this.addNameRow(item, rows);
            this.model.addAddressRow(item.getBodyText(), rows);
            this.addOptionalRow(item, rows);
            this.addSourceRow(item, rows);
            this.model.addStatusItems(item.getContent(), rows);
            this.model.appendItemRow(item, rows);
        }

        if (item.isFailed()) {
            String label;
            int style;
            // Unconfirmed items use string 360 with id 310, confirmed retractable ones use 356
            // with 309, and other confirmed ones use 371 with 308.
            if (!item.isConfirmed()) {
                label = StringTable.getString(360);
                style = 310;
            } else if (item.isRetractable()) {
                label = StringTable.getString(356);
                style = 309;
            } else {
                label = StringTable.getString(371);
                style = 308;
            }
            rows.addElement(this.buildItem(
                    StringTable.getString(61), label, style));
        }

        rows.addElement(this.model.buildTextRow(StringTable.getString(
                369), 317));

        return new DialogModel(7, null, this.buildRow(item, context),
                rows, null, this.buildColumns(item));
    }

    public ComponentSpec createHeader() {
        // Expects a current item; a null entry fails when buildDetails reads its sender.
        MessageItem entry = this.model.getCurrentItem();
        Vector details = this.buildDetails(entry);
        return (new ComponentBuilder()).setItems(details).build();
    }
}
