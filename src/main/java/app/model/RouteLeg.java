package app.model;

import app.geo.GeoPoint;
import java.util.Vector;
import routes.RouteEntry;
import routes.RouteGroup;

/**
 * A placemark of a layer shown collapsed: known by its layer (its level) and its id, drawn with
 * the layer's icons until its details are loaded, and, in the public updates layer, carrying the
 * text of one update. ItemList copies the values that change at run time from an older copy of
 * the same placemark into a newer one.
 */
public class RouteLeg extends Route {
    private final String level;
    private final String id;
    private RouteGroup group;
    /** Icon index while the layer is started; -1 for none. */
    private int activeIcon = -1;
    /** Icon index otherwise; -1 for none. */
    private int idleIcon = -1;
    /** Icon index of the map marker; -1 for none. */
    private int markerIcon = -1;
    /** Size of the marker when there is no icon. */
    private int width;
    private int height;
    private String place;
    private long authorId;
    private String detourText;
    private long eta;
    private long travelTime;
    private String note;
    private String alertText;
    private String message;
    private Vector segments;
    private boolean live;

    /** A placemark that a layer page listed in a group. */
    public RouteLeg(RouteEntry entry, RouteGroup group) {
        super(group.getPoint(), "", (byte) 0);
        this.level = entry.getName();
        this.id = entry.getId();
        this.group = group;
    }

    /** A placemark of the given layer at a location. */
    public RouteLeg(String level, String name, GeoPoint location, String id) {
        super(location, name, (byte) 0);
        this.level = level;
        this.id = id;
    }

    /** An update: who wrote it, where, its text and when. */
    public RouteLeg(String level, String id, GeoPoint location, String alertText,
            String detourText, long eta, long travelTime, String note, long authorId) {
        super(location, alertText, (byte) 0);
        this.level = level;
        this.id = id;
        this.alertText = alertText;
        this.detourText = detourText;
        this.eta = eta;
        this.travelTime = travelTime;
        this.note = note;
        this.authorId = authorId;
    }

    public boolean isCollapsed() {
        return true;
    }

    /** The id of the placemark in its layer. */
    public String getKey() {
        return id;
    }

    /** The id of the layer the placemark belongs to. */
    public String getLevel() {
        return level;
    }

    public RouteGroup getGroup() {
        return group;
    }

    public void setGroup(RouteGroup group) {
        this.group = group;
    }

    /** Moves the placemark to the point of the group. */
    public void applyGroup(RouteGroup group) {
        if (group != null && group.getPoint() != null) {
            setGeometry(group.getPoint());
        }
    }

    /** Where the placemark is drawn: the point of its group, else its own location. */
    public GeoPoint getPosition() {
        return group != null && group.getPoint() != null ? group.getPoint() : getLocation();
    }

    public int getExtraInfo() {
        return activeIcon;
    }

    public void setStartLat(int icon) {
        activeIcon = icon;
    }

    public int getOrCreateInfo() {
        return idleIcon;
    }

    public void setStartLon(int icon) {
        idleIcon = icon;
    }

    public int getOrCreateExtra() {
        return markerIcon;
    }

    public void setEndLat(int icon) {
        markerIcon = icon;
    }

    /** The width of the marker drawn without an icon. */
    public int getEndLon() {
        return width;
    }

    public void setEndLon(int width) {
        this.width = width;
    }

    /** The height of the marker drawn without an icon. */
    public int getWalkDistance() {
        return height;
    }

    public void setWalkDistance(int height) {
        this.height = height;
    }

    /** The place line shown under a collapsed placemark. */
    public String loadStops() {
        return place;
    }

    public void nullToEmpty(String place) {
        this.place = place == null ? "" : place;
    }

    /** The user whose photo heads an update. */
    public long getDetourDistance() {
        return authorId;
    }

    public void setDetourDistance(long authorId) {
        this.authorId = authorId;
    }

    public String getDetourText() {
        return detourText;
    }

    public void setDetourText(String text) {
        detourText = text;
    }

    /** When the update was written. */
    public long getEta() {
        return eta;
    }

    public void setEta(long time) {
        eta = time;
    }

    public long getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(long time) {
        travelTime = time;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAlertText() {
        return alertText;
    }

    public void setAlertText(String text) {
        alertText = text;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Image addresses of the placemark, the first one its thumbnail. */
    public Vector getSegments() {
        return segments;
    }

    public void setSegments(Vector segments) {
        this.segments = segments;
    }

    /** Marks the placemark as the one the user is following. */
    public void setLive(boolean live) {
        this.live = live;
    }
}
