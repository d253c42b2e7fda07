/*
 * Menu entry with a mutable title and a fixed id, order, tag and extra payload, built through the
 * two static factories. The private constructor enforces the order range, and sameItems compares
 * item arrays by reference.
 */
package app.input;

public class MenuItem2 {
  private final int id;
  private final int order;
  private final Object extra;
  private final Object tag;

  private MenuItem2(String title, int id, int order, Object tag, Object extra) {
    // Order must fit in 0..65534; e.g. 65535 or -1 throw IllegalArgumentException, so both
    // factories fail the same way.
    if ((order < 0) || (order > 0xFFFE)) {
      throw new IllegalArgumentException("For compatibility to Android, menu item order must be between 0 and 65534");
    }
    this.title = title;
    this.id = id;
    this.order = order;
    this.tag = tag;
    this.extra = extra;
  }

  public static MenuItem2 create(String title, int id, int order) {
    return new MenuItem2(title, id, order, null, null);
  }

  public static MenuItem2 createWithData(String title, int id, int order, Object tag, Object extra) {
    return new MenuItem2(title, id, order, tag, extra);
  }

  public static boolean sameItems(MenuItem2[] array1,
                                  MenuItem2[] array2) {
    if (array1 == null) {
      return (array2 == null);
    } else if (array2 == null) {
      return false;
    } else if (array1.length != array2.length) {
      return false;
    }

    // Elements are compared by reference, so equal-looking but distinct items make the arrays
    // differ; two null arrays count as the same.
    for (int i = 0; i < array1.length; i++) {
      if (array1[i] != array2[i]) {
        return false;
      }
    }

    return true;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getId() {
    return id;
  }

  public int getOrder() {
    return order;
  }

  public Object getTag() {
    return tag;
  }

  public Object getExtra() {
    return extra;
  }

  @Override
  public String toString() {
    return title;
  }

  private String title;
}
