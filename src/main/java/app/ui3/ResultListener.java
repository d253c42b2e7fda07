/*
 * Callback interface that receives a TripTime through its single onResult method.
 */
package app.ui3;

import timing.TripTime;

public abstract interface ResultListener
{
  public abstract void onResult(TripTime paramTripTime);
}
