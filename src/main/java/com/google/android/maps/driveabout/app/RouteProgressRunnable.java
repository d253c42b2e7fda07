package com.google.android.maps.driveabout.app;

import navigation2.RouteProgress;

/**
 * Deferred onRouteProgress call for the owner's listener; the listener is read when run, not when
 * built.
 */
final class RouteProgressRunnable implements java.lang.Runnable
{
    final RouteProgress item;
    final EventForwarder owner;
    
    RouteProgressRunnable(final EventForwarder forwarder, final RouteProgress progress)
    {
        this.owner = forwarder;
        this.item = progress;
    }
    
    @Override
    public void run()
    {
        this.owner.host.onRouteProgress(this.item);
    }
}
