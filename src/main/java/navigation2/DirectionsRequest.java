/*
 * Sends one route query and holds its answer. write builds the query from the waypoints and
 * options and sends it length-prefixed; read then decodes the reply, sets status and fills either
 * routes or geocodedWaypoints, which stay null until then. The status is an int tested by the
 * is-methods; isLongEnough can set status 1 before any exchange, and because the field starts at
 * 0, isOk is true before read has run.
 */
package navigation2;

import logging.Logger;
import app.dataservice.GeoProtoUtil;
import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.geo.proj.Vector2;
import app.maps.util.MapsUtils;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Directions request for a list of waypoints.
 */
public class DirectionsRequest extends BaseRequest {

    /**
     * Read in order by buildRequest; parseResponse takes the last entry's title for the final
     * stop, so the array must not be empty.
     */
    private final StopInfo[] waypoints;
    private final int mode;

    private int status;
    private Trip[] routes;
    private StopInfo[] geocodedWaypoints;
    private ProtoMessage response;

    /**
     * Negative values mean unknown and are left out of the query.
     */
    private float startBearing = -1;
    private float startSpeed = -1;
    private boolean avoidHighways;
    private StopInfo currentWaypoint;
    /**
     * Stays 1 when the three-argument constructor is used.
     */
    private int travelMode = 1;

    private final int action;

    /**
     * Constructor.
     *
     * @param waypoints the waypoints to route through in order.
     * @param startBearing The current heading direction, if you know it.
     *          Omit if negative.
     * @param startSpeed The current speed, if you know it.
     *          Omit if negative.
     */
    public DirectionsRequest(StopInfo[] waypoints, int mode,
                             float startBearing, float startSpeed,
                             boolean avoidHighways, StopInfo thisWaypoint,
                             int travelMode, int action) {
        // Runs the three-argument constructor first, then overrides the defaults it leaves.
        this(waypoints, mode, action);
        this.startBearing = startBearing;
        this.startSpeed = startSpeed;
        this.avoidHighways = avoidHighways;
        this.currentWaypoint = thisWaypoint;
        this.travelMode = travelMode;
    }

    public DirectionsRequest(StopInfo[] waypoints, int mode,
            int action) {
        this.waypoints = waypoints;
        this.mode = mode;
        this.action = action;
    }

    private int getLegStatus(int leg) {
    	// Needs response to be set; reads field 6 of the given leg in field 5.
    	return response.getMessageAt(5, leg).getInt(6);
    }

    private Trip[] parseRoutes(ProtoMessage response, StopInfo[] stops) {
        int routeCount = response.getCount(8);
        Trip[] trips = new Trip[routeCount];

        // The annotation count from field 13, 0 when absent, goes to every Trip, and all trips
        // share the same stops array.
        int annotationsToParse = TagIo.getIntOr(response, 13, 0);
        for (int i = 0; i < routeCount; i++) {
            ProtoMessage r = response.getMessageAt(8, i);
            trips[i] = new Trip(r, stops, 
                                this.startBearing, startSpeed,
                                action, avoidHighways,
                                currentWaypoint, annotationsToParse);
        }
        return trips;
    }

    /**
     * Reads the geocoded waypoints of the last leg; an empty array if there are no legs.
     */
    private static StopInfo[] parseGeocodedWaypoints(ProtoMessage response) {
        int legCount = response.getCount(5);
        StopInfo[] stops;
        if (legCount == 0) {
            stops = new StopInfo[0];
        } else {
            // Only the last leg's field 7 entries are used, each without a place name.
            ProtoMessage leg = response.getMessageAt(5, legCount - 1);
            int geocodedWaypoints = leg.getCount(7);
            stops = new StopInfo[geocodedWaypoints];
            for (int i = 0; i < geocodedWaypoints; i++) {
                ProtoMessage geocodedWaypointMessage = leg.getMessageAt(7, i);
                stops[i] = new StopInfo(geocodedWaypointMessage, null);
            }
        }
        return stops;
    }
    
    private static StopInfo[] parseWaypoints(ProtoMessage response, String lastLegName) {
        int legs = response.getCount(5);
        StopInfo[] waypoints = new StopInfo[legs];
        for (int i = 0; i < legs; i++) {
            ProtoMessage leg = response.getMessageAt(5, i);
            ProtoMessage endLoc = leg.getMessageAt(7, 0);
            // Only the last stop receives the destination title; a leg name in field 15 is then
            // set over it, for the last leg too.
            if (i == legs - 1) {
            	waypoints[i] = new StopInfo(endLoc, lastLegName);
            } else {
            	waypoints[i] = new StopInfo(endLoc, null);
            }
            if (leg.has(15)) {
            	waypoints[i].setName(leg.getString(15));
            }
        }
        return waypoints;
    }
    
    private void parseResponse() {
        status = response.getInt(1);

        // Runs before the branches so a partial result that fixStatus turns into status 2 takes
        // the ambiguous branch.
        fixStatus();

        if (isOk()) {
        	StopInfo dest = waypoints[waypoints.length - 1];
        	String destTitle = dest.getTitle();
            StopInfo[] stops = parseWaypoints(response, destTitle);
            // The routes stay stored even when the check below turns the status into 4.
            routes = parseRoutes(response, stops);
            // with action 2, fewer than two routes is reported as status 4
            if(action == 2 && routes.length < 2)
                status = 4;
        } else if (isAmbiguous()) {
            geocodedWaypoints = parseGeocodedWaypoints(response);
            // An ambiguous reply with no candidates becomes status 3, and geocodedWaypoints goes
            // back to null.
            if (geocodedWaypoints.length == 0) {
                status = 3;
                geocodedWaypoints = null;
            }
        } else {
            MapsUtils.logMessage("DirectionsRequest", "Response status: " + status);
        }
    }

    /**
     * Built anew on every call to write.
     */
    private ProtoMessage buildRequest() {
        ProtoMessage request = new ProtoMessage(DescriptorRegistry.routeQueryDescriptor);

        request.addInt(1, mode);

        // all waypoints in order, the first one included
        for (int i = 0; i < waypoints.length; i++) {
            // Each waypoint's own proto goes into repeated field 2.
            request.addMessage(2, waypoints[i].toProto());
        }

        request.setInt(5, travelMode);

        request.setInt(7, 0);

        request.addBool(13, false);

        request.setInt(15, 1);

        request.addBool(20, true);

        request.addBool(11, true);
        request.addBool(25, true);

        request.addBool(21, true);
        request.addBool(22, true);
        request.addBool(16, true);

        request.setInt(23, 50);

        // with action 0, also send the first waypoint's point and a radius
        request.setInt(24, action);
        if(action == 0)
        {
            // Field 9 carries the first waypoint's point, with 100000 in both its fields 2 and 3.
            ProtoMessage addRouteParameters = new ProtoMessage(DescriptorRegistry.viewportDescriptor);
            addRouteParameters.addMessage(1,GeoProtoUtil.toPointProto(waypoints[0].getPoint()));
            int radius = 100000;
            addRouteParameters.setInt(2,radius);
            addRouteParameters.setInt(3,radius);
            request.setMessage(9,addRouteParameters);
        }

        // set starting bearing and speed, if we have it
        if ( startBearing >= 0  || startSpeed >= 0 ) {
            ProtoMessage hdg = new ProtoMessage(DescriptorRegistry.numberPairDescriptor);
            if ( startBearing >= 0 ) {
                hdg.setInt(1, (int)startBearing);
            }
            if ( startSpeed >= 0 ) {
                hdg.setInt(2, (int)startSpeed);
            }
            request.addMessage(17, hdg);
        }

        return request;
    }

    /**
     * Status 4 where every leg but the last has status 0 and the last
     * has status 2 is turned into status 2.
     */
    private void fixStatus() {
        // Example: leg statuses 0, 0, 2 turn status 4 into 2, while 0, 1, 2 or a single leg leave
        // it at 4.
        if (status ==4) {
            int legCount = response.getCount(5);
            if (legCount < 2) {
                return;
            }
            for (int i=0; i<legCount-1; i++) {
                if (getLegStatus(i) != 0) {
                    return;
                }
            }
            if (getLegStatus(legCount-1) == 2) {
                status = 2;
            }
        }
    }

    // from BaseRequest

    /**
     * @return the request type
     */
    @Override
    public int getMessageType() {
        return 28;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        // The query is serialized into a buffer first so its byte count can be written as a
        // four-byte big-endian int ahead of the bytes.
        ByteArrayOutputStream protoBytes = new ByteArrayOutputStream();
        ProtoMessage request = buildRequest();
        request.writeTo(protoBytes);

        output.writeInt(protoBytes.size());
        output.write(protoBytes.toByteArray());
    }
    
    @Override
    public boolean read(DataInput input) throws IOException {
        try {
            // parseResponse runs inside the same try, so its failures are logged too;
            // RuntimeException is caught first, so the second handler sees only other exceptions.
            response = TagIo.readTag(DescriptorRegistry.routeResponseDescriptor, input);
            parseResponse();
        } catch (RuntimeException e) {
            Logger.log("DA:DirectionsRequest", e);
            MapsUtils.logError("DirectionsRequest: Handling request failed", e);
            throw e; // re-throw
        } catch (Exception e) { // readTag throws its IOException undeclared
            Logger.log("DA:DirectionsRequest", e);
            MapsUtils.logError("DirectionsRequest: Parse failed", e);
            throw e; // re-throw
        }
        // Reached only when decoding and parsing finished; failures propagate rather than return
        // false.
        return true;
    }

    public boolean isFresh() {
        // Always true; the request keeps no age for its result.
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        sb.append(" mode:").append(mode);
        sb.append(" action:").append(action);
        sb.append(" startBearing:").append(startBearing);
        sb.append(" startSpeed:").append(startSpeed);
        sb.append(" waypoints: [");
        for (int i = 0; i < waypoints.length; i++) {
            sb.append(" ").append(waypoints[i]);
            // The current waypoint, matched with equals, is marked with a trailing asterisk.
            if(waypoints[i].equals(currentWaypoint))
                    sb.append("*");
        }
        sb.append(" ] ]");

        return sb.toString();
    }

    /**
     * With exactly two waypoints that lie too close together, sets status 1
     * and returns false.
     */
    public boolean isLongEnough() {
        // Only a two-waypoint request with both points present is checked; every other case
        // returns true and leaves status unchanged.
        if (waypoints.length == 2) {
            GeoPoint p1 = waypoints[0].getPoint();
            GeoPoint p2 = waypoints[1].getPoint();
            if (p1 != null && p2 != null) {
                Vector2 l1 = Vector2.of(p1.getLatitude(), p1.getLongitude());
                Vector2 l2 = Vector2.of(p2.getLatitude(), p2.getLongitude());
                double distance = l1.distanceTo(l2);
                // The planar distance is divided by Vector2.scaleAt at the first point's y value,
                // and a result under 2.0 counts as too short.
                double midpointDistanceDegs = distance / Vector2.scaleAt(l1.getY());
                if (midpointDistanceDegs < 2.0) {
                    status = 1;
                    return false;
                }
            }
        }
        return true;
    }

    public Trip[] getRoutes() {
        return routes;
    }

    public StopInfo[] getGeocodedWaypoints() {
        return geocodedWaypoints;
    }

    /**
     * Status values: 0 ok, 4 partial, 5 no coverage, 2 ambiguous, 3 no results, 1 too short from
     * isLongEnough, and 7 with its own accessor.
     */
    public boolean isOk() {
        return status == 0;
    }

    public boolean isPartialResult() {
        return status == 4;
    }

    public boolean isNoCoverage() {
        return status == 5;
    }

    public boolean isStatus7() {
        return status == 7;
    }
    
    public boolean isAmbiguous() {
    	return status == 2;
    }

    public boolean isNoResults() {
    	return status == 3;
    }

    public int getAction()
    {
        return action;
    }
}
