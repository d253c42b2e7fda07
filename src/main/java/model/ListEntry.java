package model;

import app.ui4.ComponentSpec;

/**
 * One row of a ListModel: the row's spec and the optional header line shown above it.
 */
public class ListEntry {
  public final ComponentSpec spec;
  public final ComponentSpec header;

  public ListEntry(ComponentSpec spec, ComponentSpec header) {
    this.spec = spec;
    this.header = header;
  }
}
