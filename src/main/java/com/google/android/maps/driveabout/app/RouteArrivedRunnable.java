package com.google.android.maps.driveabout.app;

import navigation2.RouteProgress;

/**
 * Deferred onRouteArrived call for the owner's listener; the listener is read when run, not when
 * built.
 */
final class RouteArrivedRunnable implements java.lang.Runnable
{
    final RouteProgress item;
    final EventForwarder owner;
    
    RouteArrivedRunnable(final EventForwarder forwarder, final RouteProgress progress)
    {
        this.owner = forwarder;
        this.item = progress;
    }
    
    @Override
    public void run()
    {
        this.owner.host.onRouteArrived(this.item);
    }
}
