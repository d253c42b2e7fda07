package streetview;

import app.geo.GeoPoint;

/**
 * Immutable holder. A null target makes computeHeading aim from origin towards faceTo. A target
 * makes it aim from target back to origin.
 */
public class PanoramaLink {
    private final GeoPoint origin;
    private final GeoPoint target;
    private final String panoId;
    private final String label;
    private final String description;
    private final GeoPoint faceTo;

    /**
     * Constructs a PanoramaLink.
     *
     * @param origin   The location of the panorama view
     * @param panoId   The panorama id of the link
     * @param label    The label of the link
     * @param description A description of this panorama link
     * @param target    The location of the target scene
     * @param faceTo    The location to face
     */
    public PanoramaLink(GeoPoint origin, String panoId, String label, String description, GeoPoint target, GeoPoint faceTo) {
        this.origin = origin;
        this.panoId = panoId;
        this.label = label;
        this.description = description;
        this.target = target;
        this.faceTo = faceTo;
    }

    /**
     * Gets the panorama origin (location).
     *
     * @return The panorama's location
     */
    public GeoPoint getOrigin() {
        return origin;
    }

    /**
     * Gets the location of the target scene.
     *
     * @return The scene's location
     */
    public GeoPoint getTarget() {
        return target;
    }

    /**
     * Get the location that the panorama will be facing.
     * @return The location.
     */
    public GeoPoint getFaceTo() {
        return faceTo;
    }
}
