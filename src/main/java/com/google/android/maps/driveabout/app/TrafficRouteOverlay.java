package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.res.Resources;

import app.geo.proj.CoordList;

import com.google.android.maps.driveabout.vector.GlFrame;
import com.google.android.maps.driveabout.vector.MapCamera;
import com.google.android.maps.driveabout.vector.SurfaceLayer;

import java.util.Collection;
import java.util.Iterator;

import navigation2.TrafficSpan;
import navigation2.Trip;

/**
 * An overlay for displaying routes on a view. Each segment of the route is
 * styled by the traffic data, if present.
 */
public class TrafficRouteOverlay extends SurfaceLayer {

  private volatile boolean dimmed;
  
  public TrafficRouteOverlay(Resources resources, Trip trip) {
    super(
        trip.getShape(),
        2130837676,
        8,
        buildStyleArray(trip.getShape(), trip.getTrafficSegments()),
        resources.getDimension(R.dimen.recommended_route_width));

    dimmed = false;
  }

  /**
   * Builds the style array for the route overlay.
   *
   * @param shape the shape for the route.
   * @param trafficSegments the traffic report data for the route.
   *
   * @return the per segment style array.
   */
  private static int[] buildStyleArray(CoordList shape,
      Collection trafficSegments) {
    // One style per shape point. Without traffic data every entry is 1. With traffic data, points
    // that no span covers stay 0.
    int[] styleArray = new int[shape.size()];

    if (trafficSegments == null) {
      for (int i = 0; i < styleArray.length; i++) {
        styleArray[i] = 1;
      }
    }  else {
      Iterator segmentIterator = trafficSegments.iterator();
      while (segmentIterator.hasNext()) {
        TrafficSpan segment = (TrafficSpan) segmentIterator.next();
        int style;
        
        // Statuses 1 to 4 map to styles 2 to 5; any other status maps to 1. Later spans overwrite
        // earlier ones.
        switch (segment.getStatus()) {
          case 1:
            style = 2;
            break;
          case 2:
            style = 3;
            break;
          case 3:
            style = 4;
            break;
          case 4:
            style = 5;
            break;
          default:
            style = 1;
        }
        
        // A span covers the points after its start, up to and including its end. Start 3 and end 6
        // set indices 4 to 6. The end must be below shape.size().
        for (int i = segment.getStart() + 1; i <= segment.getEnd(); i++) {
          styleArray[i] = style;
        }
      }
    }
    
    return styleArray;
  }

  @Override
  public void draw(GlFrame frame, MapCamera camera, int pass, int mode) {
    if (mode <= 0) {
      // Passes 2 and 3 use a different detail mode from all other passes.
      if (pass == 3 || pass == 2) {
        setDetailMode(2130837677);
      } else {
        setDetailMode(2130837676);
      }
      
      super.draw(frame, camera, pass, mode);
    }
  }

  @Override
  public boolean shouldDraw(MapCamera camera) {
    float height = camera.getZoom();
    // Drawn filled when dimmed or at zoom 15 or below. dimmed may be set from another thread.
    setFilled(dimmed || height <= 15f);
    return super.shouldDraw(camera);
  }

  public void setDimmed(boolean dimmed) {
    this.dimmed = dimmed;
  }
}
