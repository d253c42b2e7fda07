package com.google.android.maps.driveabout.app;

import navigation2.DirectionsRequest;
import navigation2.RouteProgress;

/**
 * Deferred onRouteUpdate call that passes request and progress together; the owner's listener is
 * read when run.
 */
final class RouteUpdateRunnable implements java.lang.Runnable
{
    final RouteProgress item;
    final DirectionsRequest spec;
    final EventForwarder owner;
    
    RouteUpdateRunnable(final EventForwarder forwarder, final DirectionsRequest request, final RouteProgress progress)
    {
        this.owner = forwarder;
        this.spec = request;
        this.item = progress;
    }
    
    @Override
    public void run()
    {
        this.owner.host.onRouteUpdate(this.spec, this.item);
    }
}
