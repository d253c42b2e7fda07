package app.model;

import logging.Logger;

/**
 * Logs the timings of one server exchange as a timing event (22): when the request was written,
 * when its reply started and finished arriving (milliseconds after the request was made), and how
 * many items and bytes the reply carried.
 */
public class RouteStats {

  private RouteStats() {
  }

  /**
   * Logs "w=..|rs=..|re=..|n=..|b=.." under the given label; a non-null extra is appended as
   * "x=...".
   */
  public static void record(String label, int writeTime, int readStart, int readEnd, int count,
      int bytes, String extra) {
    Logger.log((short) 22, label, Logger.format(new String[] {"w=" + writeTime,
        "rs=" + readStart, "re=" + readEnd, "n=" + count, "b=" + bytes,
        extra == null ? null : "x=" + extra}));
  }
}
