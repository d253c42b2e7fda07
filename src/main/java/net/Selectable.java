package net;

/**
 * A request that its owner can drop while it waits: release takes it off the request bus and
 * tells its listener.
 */
public interface Selectable {
  void release();
}
