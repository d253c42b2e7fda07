/*
 * Groups twenty-four preallocated Vector2 instances, scratchA through scratchX, that callers reuse
 * as temporaries instead of allocating new vectors.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;

/**
 * Provides reusable scratch vectors.
 *
 */
class ScratchVectors {
  /**
   * The references are final but the vectors are mutable. Two pieces of code using the same field
   * at once overwrite each other's values, and nothing here synchronizes access.
   */
  public final Vector2 scratchA = new Vector2();

  public final Vector2 scratchB = new Vector2();

  public final Vector2 scratchC = new Vector2();

  public final Vector2 scratchD = new Vector2();

  public final Vector2 scratchE = new Vector2();

  public final Vector2 scratchF = new Vector2();

  public final Vector2 scratchG = new Vector2();

  public final Vector2 scratchH = new Vector2();

  public final Vector2 scratchI = new Vector2();

  public final Vector2 scratchJ = new Vector2();

  public final Vector2 scratchK = new Vector2();

  public final Vector2 scratchL = new Vector2();

  public final Vector2 scratchM = new Vector2();

  public final Vector2 scratchN = new Vector2();

  public final Vector2 scratchO = new Vector2();

  public final Vector2 scratchP = new Vector2();

  public final Vector2 scratchQ = new Vector2();

  public final Vector2 scratchR = new Vector2();

  public final Vector2 scratchS = new Vector2();

  public final Vector2 scratchT = new Vector2();

  public final Vector2 scratchU = new Vector2();

  public final Vector2 scratchV = new Vector2();

  public final Vector2 scratchW = new Vector2();

  public final Vector2 scratchX = new Vector2();

}
