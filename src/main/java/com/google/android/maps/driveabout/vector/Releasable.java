package com.google.android.maps.driveabout.vector;

/**
 * Base class with lifecycle callbacks. {@link #release()} detaches it from
 * its owner and wakes threads waiting on it.
 */
abstract class Releasable {
  private ColorTable owner;

  private boolean released;
  
  protected void onAttach() {}
  
  protected void onDetach() {}
  
  protected void onSetModel(MapLabeler model) {}
  
  protected void onPause() {}
  
  protected void onModelChanged(MapLabeler model, boolean imageryChanged) {}
  
  protected void onLayerAdded(AbstractLayer layer) {}
  
  protected void onLayerRemoved(AbstractLayer layer) {}
  
  /**
   * Requires setOwner to have run first. The released flag and notifyAll share the lock, so
   * waiters see the flag.
   */
  final void release() {
    if (canRelease()) {
      owner.setReleasable((Releasable) null);
      
      synchronized (this) {
        released = true;
        notifyAll();
      }
    }
  }
  
  /**
   * Subclasses return false to veto release.
   */
  protected boolean canRelease() {
    return true;
  }
  
  protected Releasable() {}
  
  final void setOwner(ColorTable owner) {
    this.owner = owner;
  }
  
}
