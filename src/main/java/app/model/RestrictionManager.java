/*
 * Keeps restriction data for three categories, indexed 0 to 2, each with a level and an optional
 * packed list of long values. apply first loads the stored "Restrictions" record, then queues each
 * requested category with its level on a FeatureRestrictionsRequest and registers it. restore
 * parses incoming data the same way and rewrites the stored record when that data brought new
 * values.
 */
package app.model;

import logging.Logger;
import app.core.AppContext;
import app.core.PersistentStore;
import app.descriptors.DescriptorRegistry;
import app.geo.DoubleCodec;
import app.geo.GeoPoint;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.util.Arrays;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * Holds up to three restriction categories, each with a level and a sorted
 * list of values, and persists them under "Restrictions".
 */
public class RestrictionManager implements Restorable {

  /**
   * Both arrays hold one slot per category; a grades slot stays null until a parsed entry supplies
   * values.
   */
  protected final PackedLongs[] grades;
  protected final int[]         levels;
  private final FeatureRestrictionsRequest sender;

  public RestrictionManager() {
    this.sender = new FeatureRestrictionsRequest(this);
    this.levels = new int[3];
    this.grades = new PackedLongs[3];
  }

  // loads the stored restrictions, if any
  private void loadRestrictions() {
    DataInput dis = PersistentStore.read(AppContext.getInstance().getStorage(), "Restrictions");
    if(dis!=null) {
      try {
        parseRestrictions(dis);
      } catch (IOException e) {
        Logger.warn("CFR", e);
      }
    }
  }

  private void saveRestrictions() {
    try {
      ProtoMessage msg = new ProtoMessage(DescriptorRegistry.tileImageListDescriptor);
      // Only categories that have values are written, each tagged with its index and level, so a
      // level without values is not saved.
      for (int i=0; i < grades.length; i++) {
        if (grades[i]!=null) {
          ProtoMessage command = new ProtoMessage(DescriptorRegistry.tileImageDescriptor);
          command.setInt(1, i);
          command.setInt(2, levels[i]);
          command.setMessage(3, grades[i].toMessage());
          msg.addMessage(1, command);
        }
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      TagIo.writeTag(dos, msg);
      AppContext.getInstance().getStorage().write(baos.toByteArray(), "Restrictions");
    } catch (IOException ioe) {
      // write failures are ignored
    }
  }

  private boolean parseRestrictions(DataInput dis) throws IOException {
    boolean dirty = false;
    ProtoMessage update = TagIo.readTag(DescriptorRegistry.tileImageListDescriptor, dis);
    int grades = update.getCount(1);
    for (int i=0; i < grades; i++) {
      ProtoMessage command = update.getMessageAt(1, i);
      int pos = command.getInt(1);
      // Entries with a category outside 0 to 2 are skipped. The level is always taken, but only
      // entries with values replace the list and set dirty. For example, category 1 with level 5
      // and no values sets levels[1] to 5 yet returns false, so restore does not save.
      if (pos < 0 || pos > 2)
        continue;
      levels[pos] = command.getInt(2);
      if (command.getCount(3) > 0) {
        this.grades[pos] = new PackedLongs(command.getMessage(3));
        dirty = true;
      }
    }
    return dirty;
  }

  // --- Restorable implementation -----------------------------------------

  @Override
  public void restore(DataInput in) {
    try {
      boolean dirty = parseRestrictions(in);
      if(dirty) {
        saveRestrictions();
      }
    } catch(IOException ioe) {
      Logger.warn("CFR", ioe);
    }
  }

  // --- public API --------------------------------------------------------

  public void apply(int[] grades) {
    loadRestrictions();
    for(int i=0; i < grades.length; i++) {
      // Each requested category is used directly as an index into levels, so it must lie in 0 to
      // 2.
      sender.addRestriction(grades[i], levels[grades[i]]);
    }
    sender.register();
  }

  public boolean allows(int grade, GeoPoint xy, boolean value) {
    if (grade > 2 || grades[grade]==null) return value; // unrestricted
    long[] v = grades[grade].getValues();
    if (v!=null) {
      long gpsPath = DoubleCodec.pack(DoubleCodec.toCoordinates(xy));
      // The packed point is found by binary search, which needs the stored values in ascending
      // order.
      long pos = Arrays.binarySearch(v, 0, v.length, gpsPath);
      value = pos > 0 || pos % 2 == 0;
    }
    return value;
  }

}
