package app.core;

/**
 * A holder of data that can be built again, registered with PersistentStore so that it drops
 * that data when memory runs short.
 */
public interface Invalidatable {
  /**
   * Drops what can be rebuilt. outOfMemory is true when an allocation has already failed.
   */
  void invalidate(boolean outOfMemory);
}
