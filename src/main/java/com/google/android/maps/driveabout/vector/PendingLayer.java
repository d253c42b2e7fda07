/*
 * Pairs a layer with a visible flag.
 */
package com.google.android.maps.driveabout.vector;

class PendingLayer {
  AbstractLayer layer;
  boolean visible;
}
