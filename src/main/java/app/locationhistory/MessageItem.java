package app.locationhistory;

import app.core.AppContext;
import app.diagnostics.Diagnostics;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.model.LocationInfo;
import app.model.RouteData;
import app.model.Route;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui4.UiHelper;
import html.TextUtil;

import java.util.Hashtable;

public class MessageItem implements LocationInfo {
    private static Hashtable shownKeys = new Hashtable();
    /** Past this level the accuracy circle is drawn lighter. */
    private static final ZoomLevel CLOSE_ZOOM = ZoomLevel.of(15);
    private final boolean isLocalItem;
    private final ItemList listener;
    private long remainingTime;
    private int status;
    private Boolean pinnedFlag;
    private final Route envelope;
    private Long messageKey;
    private long lastVisibleTime;
    private long sentTime;
    private boolean flagged;
    private long elapsedTime;

    public MessageItem() {
        this.status = -2;
        this.pinnedFlag = null;
        this.messageKey = null;
        this.sentTime = -2L;
        this.lastVisibleTime = -2L;
        this.elapsedTime = -2L;
        this.remainingTime = -2L;
        Diagnostics.check();
        this.listener = null;
        this.isLocalItem = true;
        this.envelope = null;
    }

    public MessageItem(ItemList itemList, boolean isLocal, Route route) {
        this.status = -2;
        this.pinnedFlag = null;
        this.messageKey = null;
        this.sentTime = -2L;
        this.lastVisibleTime = -2L;
        this.elapsedTime = -2L;
        this.remainingTime = -2L;
        this.listener = itemList;
        this.isLocalItem = isLocal;
        this.envelope = route;
    }

    public boolean updateSeen() {
        boolean oldState = this.shouldNotify();
        shownKeys.put(this.getMessageKey(), this.getMessageKey());
        boolean stateChanged = this.shouldNotify() != oldState;
        if (stateChanged && this.listener != null) {
            this.listener.clearCaches();
        }
        return stateChanged;
    }

    public void notifyStatus() {
        if (this.shouldNotify()) {
            this.envelope.setTravelMode((byte) 14);
        } else {
            this.envelope.setTravelMode((byte) 0);
            this.envelope.setVisible(false);
        }
    }

    public char getMarkerChar() {
        return this.isPinned() ? UiHelper.clockGlyph : UiHelper.friendGlyphA;
    }

    public String getLabel() {
        if (this.isFailed()) {
            if (!this.isConfirmed()) {
                return " \u0001h";
            }
            if (this.isRetractable()) {
                return " \u0001f";
            }
        }
        return null;
    }

    public boolean isEditable() {
        return !this.envelope.hasAlternates() && this.hasLocation() && !this.isPinned();
    }

    public boolean isLocked() {
        return this.envelope.hasAlternates();
    }

    public Route[] getAttachments() {
        return this.envelope.getAlternates();
    }

    public Route getEnvelope() {
        return this.envelope;
    }

    public void setStatus(int n) {
        this.envelope.getProto().getMessage(110).setInt(128, n);
        this.status = n;
        if (this.listener != null) {
            this.listener.clearCaches();
        }
    }

    public void setNamedValue(int n, String string) {
        this.envelope.setPriority(n);
        this.envelope.setRouteId(string);
    }

    public void setSentTime(long l) {
        if (this.lastVisibleTime == -2L) {
            this.lastVisibleTime = this.getSentTime();
        }
        ProtoMessage protoMessage = this.envelope.getProto().getMessage(110);
        protoMessage.setLong(121, l);
        this.sentTime = l;
        if (l >= 0L) {
            this.remainingTime = AppContext.getInstance().getClock().now() - l;
        } else {
            this.remainingTime = -1L;
        }
        protoMessage.setLong(130, this.remainingTime);
    }

    public void attachPart(ProtoMessage routeData) {
        this.envelope.parseAlternates(routeData);
        if (this.listener != null) {
            this.listener.clearCaches();
        }
    }

    public void setSubject(String string) {
        TagIo.getChild(this.envelope.getProto(), 110).setString(136, string);
    }

    public void setRead(boolean bl) {
        TagIo.getChild(this.envelope.getProto(), 110).setBool(129, bl);
    }

    public void setAttachments(Route[] routeArray) {
        this.envelope.setAlternates(routeArray);
    }

    public void setExpiry(long l) {
        ProtoMessage protoMessage = this.envelope.getProto().getMessage(110);
        if (l >= 0L) {
            protoMessage.setLong(122, l);
        } else {
            protoMessage.setLong(122, -1L);
        }
    }

    public void setStarred(boolean bl) {
        TagIo.getChild(this.envelope.getProto(), 110).setBool(132, bl);
    }

    public boolean isLocal() {
        return this.isLocalItem;
    }

    public String getDisplayName(boolean bl) {
        String string;
        if (bl) {
            String string2;
            string = string2 = this.envelope.getPrimaryLabel();
            if (TextUtil.isEmpty(string2)) {
                string = this.envelope.getSecondaryLabel();
            }
        } else {
            string = this.envelope.getSecondaryLabel();
        }
        return string;
    }

    public boolean hasLocation() {
        return this.getContent() != null;
    }

    public GeoPoint getContent() {
        return this.envelope.getLocation();
    }

    public GeoPoint getLocation() {
        return this.getContent();
    }

    /** Moves the item to a newly known location. */
    public void setLocation(GeoPoint location) {
        this.envelope.setGeometry(location);
        if (this.listener != null) {
            this.listener.clearCaches();
        }
    }

    /** The kind of the friend's placemark. */
    public byte getKind() {
        return this.envelope.getKind();
    }

    /** Never 0, which marks a Route to the item panels. */
    public int getCount() {
        return 1;
    }

    /** Ready to draw once the friend's location is known. */
    public boolean isReady() {
        return this.hasLocation();
    }

    public void setFlagged(boolean bl) {
        this.flagged = bl;
    }

    /** Border of the accuracy circle: stronger while the map is zoomed out. */
    public int getBorderColor(ZoomLevel zoom) {
        boolean bl = !zoom.isCloserThan(CLOSE_ZOOM);
        return this.isLocal() ? (bl ? 1610612991 : 1342177535) : (bl ? 1082130560 : 545259648);
    }

    public String getSender() {
        return this.envelope.getLabel();
    }

    /** Fill of the accuracy circle: stronger while the map is zoomed out. */
    public int getFillColor(ZoomLevel zoom) {
        boolean bl = !zoom.isCloserThan(CLOSE_ZOOM);
        return this.isLocal() ? (bl ? 402653439 : 268435711) : (bl ? 545259648 : 276824192);
    }

    public String getSecondaryText() {
        return TagIo.getStringOrNull(TagIo.getChild(this.envelope.getProto(), 110), 127);
    }

    public int getStatusCode() {
        if (this.status == -2) {
            this.status = TagIo.getNestedInt(this.envelope.getProto(), 110, 128, -1);
        }
        return this.status;
    }

    public boolean isDelivered() {
        return this.getStatusCode() == 1;
    }

    public boolean isDraft() {
        return this.getStatusCode() == 0;
    }

    public boolean isFailed() {
        return this.getStatusCode() == 2;
    }

    public boolean isConfirmed() {
        return TagIo.getChild(this.envelope.getProto(), 110).getBool(129);
    }

    public boolean isRetractable() {
        boolean bl;
        if (this.isLocal()) {
            bl = false;
        } else {
            ProtoMessage protoMessage = TagIo.getChild(this.envelope.getProto(), 110);
            bl = protoMessage.has(132) && protoMessage.getBool(132);
        }
        return bl;
    }

    public boolean isPinned() {
        boolean bl;
        if (this.isLocal()) {
            bl = false;
        } else {
            if (this.pinnedFlag == null) {
                ProtoMessage protoMessage = TagIo.getChild(this.envelope.getProto(), 110);
                this.pinnedFlag = protoMessage.has(133) && protoMessage.getBool(133) ? Boolean.TRUE : Boolean.FALSE;
            }
            bl = this.pinnedFlag;
        }
        return bl;
    }

    public Long getMessageKey() {
        if (this.messageKey == null) {
            ProtoMessage protoMessage = TagIo.getChild(this.envelope.getProto(), 110);
            this.messageKey = new Long(protoMessage.getLong(111));
        }
        return this.messageKey;
    }

    public long getSentTime() {
        if (this.sentTime == -2L) {
            this.sentTime = TagIo.getNestedLong(this.envelope.getProto(), 110, 121);
        }
        return this.sentTime;
    }

    public long getRemaining() {
        if (this.remainingTime == -2L) {
            this.remainingTime = TagIo.getNestedLong(this.envelope.getProto(), 110, 130);
        }
        return this.remainingTime;
    }

    public long getLastChecked() {
        if (this.lastVisibleTime == -2L) {
            this.lastVisibleTime = this.getSentTime();
        }
        return this.lastVisibleTime;
    }

    public long getExpiry() {
        return TagIo.getNestedLong(this.envelope.getProto(), 110, 122);
    }

    public String getSubject() {
        return TagIo.getNestedString(this.envelope.getProto(), 110, 112);
    }

    public String getBodyText() {
        return this.envelope.getRouteId();
    }

    public boolean hasAttachments() {
        return this.envelope.isUnranked();
    }

    public void clearTags() {
        ProtoMessage protoMessage = this.envelope.getProto();
        while (protoMessage.getCount(4) > 0) {
            protoMessage.remove(4, 0);
        }
    }

    public boolean isRecent() {
        long l = this.getSentTime();
        return l < 0L ? false : l >= AppContext.getInstance().getClock().now() - 86400000L;
    }

    public boolean isFlaggedItem() {
        return this.flagged;
    }

    public String getTitle() {
        ProtoMessage protoMessage = TagIo.getChild(this.envelope.getProto(), 110);
        return protoMessage.has(136) ? protoMessage.getString(136) : null;
    }

    /** How far off the friend's location may be, in meters. */
    public int getAccuracy() {
        return (int) TagIo.getNestedLong(this.envelope.getProto(), 110, 135);
    }

    public boolean hasPhoto() {
        ProtoMessage protoMessage = TagIo.getChild(this.envelope.getProto(), 110);
        return protoMessage.has(134) && protoMessage.getBool(134);
    }

    /** The address of the friend's photo, or null; PhotoManager keys the photo with it. */
    public String getPhotoId() {
        return TagIo.getStringOrNull(TagIo.getChild(this.envelope.getProto(), 110), 113);
    }

    /** A located item whose routes have not arrived yet. */
    public boolean needsRoutes() {
        return this.hasLocation() && !this.isLocked();
    }

    /** No location has come for the item yet. */
    public boolean isLoading() {
        return !this.hasLocation();
    }

    public boolean isHidden() {
        return this.envelope.isHidden();
    }

    public boolean shouldNotify() {
        return !this.hasLocation() ? false : (!this.isFailed() ? false : (this.isLocal() ? true : (this.isRecent() ? true : shownKeys.containsKey(this.getMessageKey()))));
    }
}
