package app.model;

import java.io.DataInput;

/*
 * Receives serialized data to apply.
 */
public interface Restorable {

  /**
   * Declares no checked exception, so implementations must handle read failures themselves.
   */
  void restore(DataInput in);
}
