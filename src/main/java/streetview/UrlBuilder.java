package streetview;

import app.geo.GeoPoint;
import app.mapview.DistanceFormatter;
import html.TextUtil;

/**
 * Builds google.streetview: URLs.
 */
public class UrlBuilder {
    /**
     * heading is used as an index into links. No target and no faceTo gives 0. No target gives
     * origin towards faceTo. Any target gives target towards origin.
     */
    public static int computeHeading(PanoramaLink[] links, int heading) {
        int retVal = 0;
        PanoramaLink panoLink = links[heading];
        GeoPoint fromPoint = null;
        GeoPoint toPoint = null;
        if (panoLink.getTarget() == null) {
            if (panoLink.getFaceTo() != null) {
                fromPoint = panoLink.getOrigin();
                toPoint = panoLink.getFaceTo();
                retVal = (int) DistanceFormatter.bearingBetween(fromPoint, toPoint);
            }
        } else {
            if (panoLink.getFaceTo() == null) {
                fromPoint = panoLink.getTarget();
                toPoint = panoLink.getOrigin();
                retVal = (int) DistanceFormatter.bearingBetween(fromPoint, toPoint);
            } else {
                fromPoint = panoLink.getTarget();
                toPoint = panoLink.getOrigin();
                retVal = (int) DistanceFormatter.bearingBetween(fromPoint, toPoint);
            }

        }

        return retVal;
    }

    /**
	 * Generates a request URL for panorama display.
	 *
	 * @param index Index of the PanoramaLink view
	 * @param links The panorama links
	 *
	 * @return The url pointing to the link.
	 */
    public static String buildUrl(int index, PanoramaLink[] links) {
        // The heading is computed from the link at index, then normalized before formatting.
        return buildUrlParts(links[index].getOrigin(), null,
                normalizeHeading(computeHeading(links, index)), null);
    }

    /** Brings a heading in degrees into 0..359: -90 gives 270, 360 gives 0. */
    private static int normalizeHeading(int heading) {
        return ((heading % 360) + 360) % 360;
    }

	/**
	 * Generates a Street View URL for a location.
	 *
	 * @param point The location of desired StreetView image(s)
	 *
	 * @return The URL for retrieving StreetView images
	 */
    public static String buildUrl(GeoPoint point) {
        // A point-only URL always has heading 0.
        return buildUrlParts(point, null, 0, null);
    }

    /**
     * Parameters are joined with "&" only after one has been written. A point yields
     * "google.streetview:cbll=LAT,LNG&cbp=1,H,,0,5&mz=18".
     */
    private static String buildUrlParts(GeoPoint point, String panoId, int heading, GeoPoint faceTo) {
        String headingStr = TextUtil.format(heading);
        StringBuffer url = new StringBuffer();
        String prefix = "";
        String lat;
        String lng;
        url.append("google.streetview:");

        if (null != point) {
            lat = TextUtil.format(point.getLatitude());
            lng = TextUtil.format(point.getLongitude());
            url.append("cbll=").append(lat).append(",").append(lng);
            prefix = "&";
        }

        // An empty or null id adds nothing.
        if (!TextUtil.isEmpty(panoId)) {
            url.append(prefix);
            url.append("panoid=").append(panoId);
            prefix = "&";
        }

        if (null != faceTo) {
            url.append(prefix);
            lat = TextUtil.format(faceTo.getLatitude());
            lng = TextUtil.format(faceTo.getLongitude());
            url.append("faceto_ll=").append(lat).append(",").append(lng);
            prefix = "&";
        }

        // The cbp and mz parts are always present, even when no other parameter was written.
        url.append(prefix);
        url.append("cbp=1,")
                .append(headingStr)
                .append(",,")
                .append("0").append(",")
                .append("5");
        url.append("&mz=").append(18);

        return url.toString();
    }

    /**
     * Generates a Street View URL for a panorama ID.
     *
     * @param panoId The ID of the panorama to view
     * @param faceToLocation The location to face, or null
     *
     * @return The URL for retrieving StreetView images
     */
    public static String buildPanoUrl(String panoId, GeoPoint faceToLocation) {
        return buildUrlParts(null, panoId, 0, faceToLocation);
    }

}
