/*
 * Builds the screen models for a location-history thread list from a ThreadModel. buildGroup makes
 * one screen for a single thread: a header row, one row per child entry and an edit header.
 * buildSection makes one screen listing every thread item, and each item can carry a row for its
 * last child. Each row comes from buildRowItems plus a ComponentBuilder, with a photo on its left
 * edge and an optional owner badge on its right. Photos go through a shared PhotoImageFactory and
 * badges through a StyleResolver, both built once in the constructor.
 */
package app.locationhistory;

import app.core.AppContext;
import dialog.EditModel;
import app.photos.PhotoRef;
import app.chatlist.ScreenModel;
import app.chatlist.ThreadModel;
import app.input.MenuItem2;
import app.model.ItemSource;
import app.model.MediaItem;
import app.model.ResourceEntry;
import app.ui4.TimeFormat;
import app.model.StringTable;
import app.model.TimedEntry;
import app.render.PhotoImageFactory;
import app.profile.ProfileInfo;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.ImageRequest;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.StyleResolver;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;
import photocache.ImageLoader;
import photocache.PhotoManager;

import java.util.Vector;

/**
 * Holds no mutable state beyond the objects made in the constructor, so one instance can build
 * models for several threads in turn.
 */
public class ChatListBuilder extends MenuItemBase {
    /**
     * Owner badge size for the rows of a section list. It is set once in the static block from
     * AppContext's scale of 50.
     */
    public static final int badgeSize;
    /**
     * Owner badge size for the single header row of a group screen, scaled from 200, so four times
     * badgeSize before scaling.
     */
    public static final int largeBadgeSize;
    private final PhotoImageFactory renderer;
    private final ProfileInfo profileInfo;
    private final StyleResolver formatter;

    public ChatListBuilder(ItemProvider itemProvider, PhotoManager photoManager, ImageLoader imageLoader, ProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
        // The renderer receives itemProvider.getItems() only when a provider is given, and null
        // otherwise.
        this.renderer = new PhotoImageFactory(photoManager, itemProvider != null ? itemProvider.getItems() : null, UiHelper.sizeMultiplier);
        this.formatter = new StyleResolver(imageLoader);
    }

    /**
     * Returns two NamedKeys: the item name, emphasised when bl is true, and a muted detail line.
     * The detail joins the entry text, then the payload label when bl2 is true, then the age, with
     * ", " between parts. For example, with text "Home" and label "Walking" it reads "Home,
     * Walking, " followed by the age. With neither, it is just the age.
     */
    private Vector buildRowItems(ItemSource itemSource, TimedEntry timedEntry, boolean bl, boolean bl2) {
        Vector vector = new Vector(2);
        vector.addElement(NamedKey.createHidden(itemSource.getName(), bl ? TypeTag.EMPHASIS : TypeTag.REGULAR));
        StringBuffer stringBuffer = new StringBuffer();
        if (timedEntry != null) {
            stringBuffer.append(timedEntry.getText());
        }
        // The label is added only when bl2 is set, the payload exists and its label is non-null;
        // any missing step skips it without error.
        if (bl2 && itemSource.getPayload() != null && itemSource.getPayload().getLabel() != null) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(itemSource.getPayload().getLabel());
        }
        // The age is always appended, so a separator is needed whenever anything came before it.
        if (stringBuffer.length() > 0) {
            stringBuffer.append(", ");
        }
        // Age is the system clock minus the item timestamp, passed to TimeFormat.formatDuration.
        stringBuffer.append(TimeFormat.formatDuration(System.currentTimeMillis() - itemSource.getTimestamp()));
        vector.addElement(NamedKey.createHidden(stringBuffer.toString(), TypeTag.MUTED));
        return vector;
    }

    /**
     * Builds the row pair for item n of the thread model. The main row carries action 400 with n
     * as its data. The optional second row shows the item's most recent child.
     */
    private app.dialog.HeaderModel buildSubItem(int n, ThreadModel threadModel) {
        MediaItem mediaItem = threadModel.getItem(n);
        // The timed entry and the photo are both looked up by the item's getSize() value, so the
        // caption and the picture stay for the same key.
        Vector vector = this.buildRowItems(mediaItem, threadModel.getEntry(mediaItem.getSize()), false, true);
        ComponentBuilder componentBuilder = new ComponentBuilder().setItems(vector).setActionId(400).setActionData(n).setFocusable(false);
        componentBuilder.setLeftEdge(TextSpan.ofSource(new PhotoRef(mediaItem.getSize(), UiHelper.sizeMultiplier), this.renderer));
        if (mediaItem.hasOwner()) {
            componentBuilder.setRightEdge(TextSpan.ofSource(new ImageRequest(mediaItem.getOwner().getName(), badgeSize), this.formatter));
        }
        // The "+count" marker appears only for two or more children; for example, 3 children shows
        // "+3". One child is shown by the second row alone.
        if (mediaItem.childCount() > 1) {
            componentBuilder.setSecond(NamedKey.create("+" + mediaItem.childCount(), TypeTag.ACCENT));
        }
        ComponentSpec componentSpec = componentBuilder.build();
        ComponentSpec componentSpec2 = null;
        // With no children the second spec stays null and HeaderModel gets only the main row.
        if (mediaItem.childCount() > 0) {
            ResourceEntry resourceEntry = mediaItem.lastChild();
            Vector vector2 = this.buildRowItems(resourceEntry, threadModel.getEntry(resourceEntry.getLength()), false, false);
            ComponentBuilder componentBuilder2 = new ComponentBuilder().setItems(vector2).setFocusable(false);
            componentBuilder2.setLeftEdge(TextSpan.ofSource(new PhotoRef(resourceEntry.getLength(), UiHelper.sizeMultiplier), this.renderer));
            componentSpec2 = componentBuilder2.build();
        }
        return new app.dialog.HeaderModel(componentSpec, componentSpec2);
    }

    /**
     * n chooses the action of the final button: 0 gives 402, anything else 403. bl2 switches the
     * heading and button strings and drops the toggle row. bl3 is stored on the toggle and also
     * makes the model editable.
     */
    private EditModel buildHeader(ThreadModel threadModel, ProfileInfo profileInfo, int n, boolean bl, boolean bl2, boolean bl3) {
        int n2 = n == 0 ? 402 : 403;
        // Editable only when a thread model exists and either the profile allows editing or bl3 is
        // set.
        boolean bl4 = threadModel != null && (profileInfo.isEditable() || bl3);
        NamedKey namedKey = this.buildSenderCell(profileInfo);
        String string = StringTable.getString(bl2 ? 233 : 873);
        ComponentSpec componentSpec = new ComponentBuilder().setItems(NamedKey.create(string, TypeTag.HEADING)).setActionId(407).build();
        ComponentSpec componentSpec2 = new ComponentBuilder().setItems(NamedKey.create(profileInfo.getName(), TypeTag.EMPHASIS)).setActionId(407).build();
        ComponentSpec componentSpec3 = new ComponentBuilder().setLeftEdge(TextSpan.ofSource(new PhotoRef(AbstractLocationSetting.readGaiaId(), UiHelper.sizeMultiplier), this.renderer)).build();
        ComponentSpec componentSpec4 = new ComponentBuilder().setItems(namedKey).setSecond(NamedKey.create(StringTable.getString(215), TypeTag.EMPHASIS)).setActionId(411).build();
        ComponentSpec componentSpec5 = null;
        // The toggle row with action 404 exists only outside group mode; in group mode EditModel
        // receives null in its place.
        if (!bl2) {
            componentSpec5 = new ComponentBuilder().setTag(new Boolean(bl3)).setActionId(404).build();
        }
        String string2 = StringTable.getString(bl2 ? 226 : 225);
        ComponentSpec componentSpec6 = new ComponentBuilder().setItems(NamedKey.create(string2, TypeTag.ACCENT)).setActionId(n2).build();
        return new EditModel(componentSpec3, componentSpec, componentSpec2, componentSpec4, componentSpec5, componentSpec6, n, bl4, "", bl);
    }

    /**
     * Uses string field 3 of the profile's proto as the sender label. It falls back to string 413
     * when the profile, its proto or that field is null.
     */
    private NamedKey buildSenderCell(ProfileInfo profileInfo) {
        String string = null;
        if (profileInfo != null && profileInfo.getProto() != null) {
            string = profileInfo.getProto().getString(3);
        }
        return NamedKey.create(string == null ? StringTable.getString(413) : string, TypeTag.HIGHLIGHT);
    }

    /**
     * Child rows are not focusable and carry no action id, so they only display the child's text,
     * age and photo.
     */
    private ComponentSpec buildChildRow(int n, ThreadModel threadModel) {
        ResourceEntry resourceEntry = threadModel.getThread().getChild(n);
        Vector vector = this.buildRowItems(resourceEntry, threadModel.getEntry(resourceEntry.getLength()), false, false);
        ComponentBuilder componentBuilder = new ComponentBuilder().setItems(vector).setFocusable(false);
        componentBuilder.setLeftEdge(TextSpan.ofSource(new PhotoRef(resourceEntry.getLength(), UiHelper.sizeMultiplier), this.renderer));
        return componentBuilder.build();
    }

    /**
     * Group screen of type 9. Its header row is the thread itself, with an emphasised name and a
     * large owner badge. Below come one row per child, in child order. The edit header uses mode 1
     * with bl2 true and bl3 false, so it has no toggle row and ends in action 403.
     */
    public ScreenModel buildGroup(boolean bl, ThreadModel threadModel) {
        int n;
        MediaItem mediaItem = threadModel.getThread();
        Vector vector = this.buildRowItems(mediaItem, threadModel.getEntry(mediaItem.getSize()), true, true);
        ComponentBuilder componentBuilder = new ComponentBuilder().setItems(vector);
        MenuItem2[] menuItem2Array = new MenuItem2[]{SettingsKeys.setting16};
        componentBuilder.setLeftEdge(TextSpan.ofSource(new PhotoRef(mediaItem.getSize(), UiHelper.sizeMultiplier), this.renderer));
        if (mediaItem.hasOwner()) {
            componentBuilder.setRightEdge(TextSpan.ofSource(new ImageRequest(mediaItem.getOwner().getName(), largeBadgeSize), this.formatter));
            String string = threadModel.getSelectedLabel();
            // The selected label is shown only for threads that have an owner, and only when it is
            // non-empty.
            if (string != null && !TextUtil.isEmpty(string)) {
                componentBuilder.add(NamedKey.create(string, TypeTag.REGULAR));
            }
        }
        app.dialog.HeaderModel itemRow = new app.dialog.HeaderModel(componentBuilder.build(), null);
        Vector<ComponentSpec> vector2 = new Vector<ComponentSpec>(mediaItem.childCount());
        int n2 = mediaItem.childCount();
        for (n = 0; n < n2; ++n) {
            vector2.addElement(this.buildChildRow(n, threadModel));
        }
        return new ScreenModel(9, null, itemRow, vector2, menuItem2Array, this.buildHeader(threadModel, this.profileInfo, 1, bl, true, false), null);
    }

    /**
     * Section screen listing all items of the thread model. The list is null, not empty, when the
     * model has no items. The screen type is 8 when bl is true and 10 otherwise. The edit header
     * uses mode 0, ending in action 402, and includes the toggle row carrying bl2.
     */
    public ScreenModel buildSection(boolean bl, ThreadModel threadModel, boolean bl2, String string) {
        int n;
        String string2 = StringTable.getString(477);
        Vector vector = null;
        if (threadModel.hasItems()) {
            vector = new Vector(threadModel.getItemCount());
            int n2 = threadModel.getItemCount();
            for (n = 0; n < n2; ++n) {
                vector.addElement(this.buildSubItem(n, threadModel));
            }
        }
        MenuItem2[] menuItem2Array = new MenuItem2[]{SettingsKeys.setting19};
        int n3 = bl ? 8 : 10;
        return new ScreenModel(n3, string2, null, vector, menuItem2Array, this.buildHeader(threadModel, this.profileInfo, 0, bl, false, bl2), string);
    }

    static {
        badgeSize = AppContext.getInstance().scale(50);
        largeBadgeSize = AppContext.getInstance().scale(200);
    }
}
