/*
 * Places map labels in screen space so they do not overlap, spreading the work over frames.
 * startLabeling takes the viewport, clip shape and two record iterators, moves the previous labels
 * aside and keeps, drops or defers them, then feeds records through placeLabel until a time budget
 * runs out. updateLabels, given a per-frame budget, finishes any deferred copy, refreshes
 * visibility and continues with the remaining records. placedLabelIds holds the names of the
 * labels in activeLabels, so one name is placed at most once, and a label leaves play through
 * markDone. hasMoreWork reports labelingActive, which is set when a run stopped on its time budget
 * or when startLabeling deferred all work.
 */
package com.google.android.maps.driveabout.vector;

import android.graphics.Bitmap;
import android.os.SystemClock;

import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.Feature;
import app.geo.proj.PolylineClipper;
import app.geo.proj.RoadSegment;
import app.geo.proj.DashRecord;
import app.geo.proj.Record;
import app.geo.proj.Shape;
import app.geo.proj.Vector2;

import logging.Logger;

import tilecache.TileResult;
import tilecache.ImageStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Computes and tracks which labels are prominently placed to best advantage.
 */
public class MapLabeler {

  private Shape frameState;
  private PolylineClipper spatialIndex;
  /**
   * Records labelled first, marked important and with no time check; may be null.
   */
  private Iterator importantLabels;
  /**
   * Records labelled within the time budget; must be non-null once labeling runs.
   */
  private Iterator normalLabels;
  
  private final LabelTextureCache labelPool = new LabelTextureCache();
  private final TextureRecycler bufferPool = new TextureRecycler(8);
  private int maxLabelSize = 16;
  private MapCamera viewport;

  /**
   * Placed labels, with null slots left where isBlockedBy evicted one so that indices held during
   * a scan stay valid.
   */
  private ArrayList activeLabels = new ArrayList();
  /**
   * Non-empty only between a swap of the two lists and the step that re-places or retires its
   * labels.
   */
  private ArrayList pendingLabels = new ArrayList();

  private boolean labelingActive;

  /**
   * Volatile so that a requestRelabel made on another thread is seen by the next startLabeling.
   */
  private volatile boolean relabelPending;
  /**
   * Asks updateLabels to re-place labels through commitPending.
   */
  private boolean copyPending;
  /**
   * Makes that pass also drop labels lying outside frameState.
   */
  private boolean copyPendingFlag;
  private final HashSet placedLabelIds = new HashSet();

  private CoordList chooseBest(CoordList path) {
    // Picks the longest of the collected paths; ties keep the first one.
    ArrayList elements = new ArrayList();
    // spatialIndex is rebuilt from the current boundaries in startLabeling, so the pieces
    // collected here are clipped to this run's shape.
    spatialIndex.tracePaths(path, elements);
    int count = elements.size();
    CoordList best = null;
    switch (count) {
      case 0 : {
        best = null;
        break;
      }

      case 1 : {
        best = (CoordList) elements.get(0);
        break;
      }

      default : {
        best = (CoordList) elements.get(0);
        float bestScore = best.length();
        for (int i = 1; i < count; i++) {
          float pathScore = ((CoordList) elements.get(i)).length();
          if (pathScore > bestScore) {
            best = (CoordList) elements.get(i);
            bestScore = pathScore;
          }
        }
      }
    }

    return best;
  }
    
  private void placeLabel(AbstractLabel label) {
    // If label null skip it.
    if (label == null) {
        return;
    }
    
    // A name already placed is not placed twice; the duplicate is retired at once.
    if (placedLabelIds.contains(label.getName())) {
      label.markDone();
      return;
    }

    label.shouldDraw(viewport);
    // Each blocked attempt lets the label try its next placement stage; it is placed at the first
    // stage no stronger label overlaps, and retired when it runs out of stages.
    while (true) {
      if (!isBlockedBy(label)) {
        addPlaced(label);
        break;
      }
      else if (!label.advanceStage(viewport)) {
        label.markDone();
        break;
      }
    }
  }

  private void addCandidateLabel(Feature loc, boolean important) {
    Vector2 anchorPoint = loc.getOrigin();
    // Point features are labelled only when their origin lies inside the clip shape.
    if (frameState.contains(anchorPoint)) {
      placeLabel(LabelFactory.create(loc, anchorPoint, important, viewport, labelPool));
    }
  }

  private void addRecord(Record rec, boolean pinned) {
    // Any record type other than these three is ignored.
    if (rec instanceof RoadSegment) {
      addPathLabels((RoadSegment) rec, pinned);
    } else if (rec instanceof Feature) {
       addCandidateLabel((Feature)rec,pinned);
    } else if (rec instanceof DashRecord) {
      addPointLabel((DashRecord) rec, pinned);
    }
  }
  
  private void addPathLabels(RoadSegment rec, boolean pinned) {
    CoordList path = rec.getPath();
    BoundingRect bb = path.getBounds();
    // Cheap bounding-box rejection before the clipping done in chooseBest.
    if (!frameState.intersects(bb)) {
      return;
    }

    CoordList bestPath = chooseBest(path);
    if (bestPath == null) {
      return;
    }

    // Only label paths that are long enough on screen.
    if (bestPath.length() > viewport.getMetersPerPixel() * viewport.getResolution() * 40.0f) {
      // Past the length check above (for example 2 metres per pixel at resolution 1.5 needs more
      // than 2 × 1.5 × 40 = 120 metres), each entry of the segment gets its own label: an icon if
      // it has one, otherwise text.
      for (int i = 0; i < rec.count(); i++) {
        if (rec.hasIcon(i)) {
          Bitmap icon = loadBitmap(rec.getIconName(i));
          if (icon == null) {
            // An icon that is not loaded yet skips only this entry, not the rest of the segment.
            continue;
          }
          // The icon label is given the points at 70% and 30% along the chosen piece.
          Vector2 start = bestPath.pointAt(0.7f);
          Vector2 end = bestPath.pointAt(0.3f);
          placeLabel(LabelFactory.create(rec, icon, 
              rec.getIconName(i), start, end, pinned, viewport,
              bufferPool));
        } else {
          // setPaddingEnabled decides between 10 units of vertical padding and none for text along
          // paths.
          int verticalPadding = paddingEnabled ? 10 : 0;
          placeLabel(PathLabel.create(rec, rec.getText(i),
              bestPath,
              verticalPadding, pinned,
              maxLabelSize, viewport, labelPool));
        }
      }
    }
  }

  private void addPointLabel(DashRecord loc, boolean pinned) {
    Vector2 pos = loc.getLocation();
    if (frameState.contains(pos)) {
      Bitmap icon = null;
      // A named icon that fails to load drops the whole label; a null or empty name gives a label
      // without an icon.
      if (loc.getIconName() != null && loc.getIconName().length() > 0) {
        icon = loadBitmap(loc.getIconName());
        if (icon == null) {
          return;
        }
      }
      placeLabel(LabelFactory.create(loc, icon, pos, pinned, viewport,
          bufferPool, labelPool));
    }
  }

  Bitmap loadBitmap(String name) {
    TileResult command = ImageStore.getInstance().fetch(name, null);
    // Returns null when the image store has no bitmap ready, and callers then skip the label.
    return command.isAvailable() ? command.getBitmap() : null;
  }

  private boolean labelUntil(long runUntilMillis) {
    if (pendingLabels.size() > 0) {
      throw new IllegalStateException(
          "Cannot run labeler loop until all previous labels have either been copied into new label table or destroyed.");
    }

    // Important labels are added without checking the time limit.
    while (importantLabels != null && importantLabels.hasNext()
        && activeLabels.size() < 30) {
      addRecord((Record) importantLabels.next(), true);
    }

    // Normal labels are added until the time limit is reached.
    int loopCount = 0;
    // Both loops stop at 30 slots in activeLabels, and that count includes slots nulled by
    // eviction.
    while (normalLabels.hasNext() && activeLabels.size() < 30) {
      // The time check is skipped for the first record, so each call handles at least one normal
      // record even when the budget has already run out.
      if (loopCount++ > 0
          && SystemClock.currentThreadTimeMillis() >= runUntilMillis) {
        // did more than one pass and determined you should return.
        return true;
      }

      addRecord((Record) normalLabels.next(), false);
    }

    // false means the records ran out or the cap was reached, so hasMoreWork becomes false.
    return false;
  }
  
  private boolean runLabelerTimed(long runUntilMillis) {
    // Add labels as often as we can within the next ms
    String message = "DA:Labeler.runLabeler ";
    try {
      return labelUntil(runUntilMillis);
    } catch (RuntimeException e) {
      // Turning the iterators into strings can itself throw, so that step is guarded and the
      // second error is appended instead.
      try {
        message = message + "Imp:" + importantLabels;
        message = message + " Norm:" + normalLabels;
      } catch (RuntimeException e2) {
        message = message + " Ex:" + e2;
      }
      Logger.log(message,e);
    }
    // A failed run reports no further work, which stops labeling until the next startLabeling.
    return false;
  }

  /**
   * Opaque labels beat non-opaque ones; at equal opacity the higher sort key wins, and an equal
   * key keeps the label already placed. Example: a new opaque label with key 5 overlapping an
   * opaque one with key 3 evicts it, while key 3 against key 5 is blocked. A losing placed label
   * is retired, nulled in place and its name freed.
   */
  private boolean isBlockedBy(AbstractLabel label) {
    final int labelSortKey = label.getSortKey();
    final int labelOpacity = label.isOpaque() ? 1 : 0;
    final Shape labelBoundary = label.getRegion();
    final BoundingRect bb = labelBoundary.bounds();
    for (int i = 0, n = activeLabels.size(); i < n; ++i) {
      final AbstractLabel cmpLabel = (AbstractLabel) activeLabels.get(i);
      if (cmpLabel == null) continue;
      final Shape cmpBoundary = cmpLabel.getRegion();
      // The bounding boxes are compared first as a cheap test before the exact region
      // intersection.
      if (cmpBoundary.bounds().intersects((Shape) bb) && cmpBoundary.intersects(labelBoundary)) {
        final int cmpOpacity = cmpLabel.isOpaque() ? 1 : 0;
        if (labelOpacity <= cmpOpacity && (labelOpacity != cmpOpacity || labelSortKey <= cmpLabel.getSortKey())) {
          return true;
        } else {
          cmpLabel.markDone();
          activeLabels.set(i, null);
          placedLabelIds.remove(cmpLabel.getName());
        }
      }
    }
    return false;
  }

  private void addPlaced(AbstractLabel label) {
    activeLabels.add(label);
    placedLabelIds.add(label.getName());
  }

  private void commitPending(boolean forceReplace) {
    // Moves the active labels aside and re-places each one, so every label is checked again
    // against those re-placed before it.
    swapLabelLists();
    for (int i = 0, n = pendingLabels.size(); i < n; ++i) {
      final AbstractLabel label = (AbstractLabel) pendingLabels.get(i);
      if (label == null) continue;
      
      // && binds tighter than ||, so a label is dropped when it is blocked, or when forceReplace
      // is set and it lies outside frameState.
      if (forceReplace && !label.intersects(frameState) || isBlockedBy(label)) {
        label.markDone();
      } else {
        addPlaced(label);
      }
    }
    pendingLabels.clear();
  }

  private void swapLabelLists() {
    final ArrayList tmp = pendingLabels;
    pendingLabels = activeLabels;
    activeLabels = tmp;
    // Names are cleared because their labels are now in the pending list; addPlaced records each
    // name again as its label is re-placed.
    placedLabelIds.clear();
  }

  /**
   * Retires every placed label and empties both bitmap pools.
   */
  public void clearAll() {
    for (int i = 0; i < activeLabels.size(); i++) {
      if (activeLabels.get(i) != null) {
        ((AbstractLabel) activeLabels.get(i)).markDone();
      }
    }

    labelPool.clear();
    bufferPool.evictAll();
  }

  public void setMaxLabelSize(int fontHeight) {
    if (fontHeight != maxLabelSize) {
      maxLabelSize = fontHeight;
      // The relabel itself happens at the next startLabeling, not here.
      requestRelabel();
    }
  }

  public void updateLabels(MapCamera labelViewport, int msPerFrame) {
    // The deadline is fixed before the deferred copy runs, so that copy counts against this
    // frame's budget.
    final long runUntil = SystemClock.currentThreadTimeMillis() + msPerFrame;
    if (copyPending || copyPendingFlag) {
      commitPending(copyPendingFlag);
      copyPending = false;
      copyPendingFlag = false;
    }

    // A null viewport skips the visibility refresh but still commits and labels.
    if (labelViewport != null) {
      for (int i = 0; i < activeLabels.size(); ++i) {
        AbstractLabel label = (AbstractLabel) activeLabels.get(i);
        if (label != null) {
          label.shouldDraw(labelViewport);
        }
      }
    }

    labelingActive = runLabelerTimed(runUntil);
  }

  public void startLabeling(MapCamera vp, Shape boundaries,
      Iterator important, Iterator labels, int msToRun) {
    viewport = vp;
    importantLabels = important;
    normalLabels = labels;
    frameState = boundaries;
    // The clipper is rebuilt for each run so chooseBest clips against these boundaries.
    spatialIndex = new PolylineClipper(boundaries);

    // After the swap, pendingLabels holds the previous run's labels and activeLabels starts empty.
    swapLabelLists();
    int existing = pendingLabels.size();
    // A requested relabel throws away every previous label and cancels any deferred copy.
    if (relabelPending) {
      for (int i = 0; i < existing; ++i) {
        AbstractLabel label = (AbstractLabel) pendingLabels.get(i);
        if (label != null) {
          label.markDone();
        }
      }
      relabelPending = false;
      copyPending = false;
      copyPendingFlag = false;
    } else if (msToRun == 0) {
      // With no time to run, previous labels are kept by a cheap bounding-box test only; the copy
      // with forceReplace set later re-checks them against frameState and for collisions, and
      // labelingActive stays true so updateLabels does the labeling.
      BoundingRect bb = frameState.bounds();
      for (int i = 0; i < existing; ++i) {
        AbstractLabel label = (AbstractLabel) pendingLabels.get(i);
        if (label != null) {
          if (label.shouldDraw(viewport) && bb.intersects((Shape) label.getBoundingBox())) {
            addPlaced(label);
          } else {
            label.markDone();
          }
        }
      }
      copyPending = true;
      copyPendingFlag = true;
    } else {
      // Only the first three dropped labels are remembered. Example: two dropped labels have their
      // records offered again below, while five dropped labels fill purges to three and none are
      // offered again.
      final ArrayList purges = new ArrayList(3);
      for (int i = 0; i < existing; ++i) {
        AbstractLabel label = (AbstractLabel) pendingLabels.get(i);
        if (label != null) {
          if (label.shouldDraw(viewport) && label.intersects(frameState)) {
            addPlaced(label);
          } else {
            if (purges.size() < 3) {
              purges.add(label);
            }
            label.markDone();
          }
        }
      }

      // If fewer than 3 labels were dropped, re-add their records right away.
      int purgeCount = purges.size();
      if (purgeCount < 3) {
        for (int i = 0; i < purgeCount; ++i) {
          AbstractLabel label = (AbstractLabel) purges.get(i);
          // An offered-again record takes the dropped label's opacity as its important flag.
          addRecord(label.getPen(), label.isOpaque());
        }
      }
      // The later commit re-checks kept labels for collisions only, not against frameState.
      copyPending = true;
      copyPendingFlag = false;
    }
    // Every previous label has now been placed again or retired.
    pendingLabels.clear();

    if (msToRun > 0) {
      labelingActive = runLabelerTimed(SystemClock.currentThreadTimeMillis() + msToRun);
    } else {
      labelingActive = true;
    }
  }

  private boolean paddingEnabled;
  
  public void setPaddingEnabled(boolean enabled) {
    if (paddingEnabled != enabled) {
      paddingEnabled = enabled;
      requestRelabel();
    }

  }

  public void requestRelabel() {
    relabelPending = true;
  }

  public void setPooledCaching(boolean doPooled) {
    // true empties both pools; false only trims the label texture cache.
    if (doPooled) {
      labelPool.clear();
      bufferPool.evictAll();
    } else {
      labelPool.trimCache();
    }
  }

  public boolean hasMoreWork() {
    return labelingActive;
  }

  public Iterator getActiveLabels() {
    // The active list may hold null slots left by eviction; it is handed out wrapped in
    // NonNullIterator.
    return new NonNullIterator(activeLabels);
  }
}
