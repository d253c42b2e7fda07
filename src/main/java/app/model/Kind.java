/*
 * A closed set of ten constants. The private constructor stops any other instance from being
 * created, so values can be compared by identity.
 */
package app.model;

public class Kind {
  private Kind() {}

  public static final Kind TYPE_ONE = new Kind();
  public static final Kind TYPE_TWO = new Kind();
  public static final Kind TYPE_THREE = new Kind();
  public static final Kind TYPE_FOUR = new Kind();
  public static final Kind TYPE_FIVE = new Kind();
  public static final Kind TYPE_SIX = new Kind();
  public static final Kind TYPE_SEVEN = new Kind();
  public static final Kind TYPE_EIGHT = new Kind();
  public static final Kind TYPE_NINE = new Kind();
  public static final Kind TYPE_TEN = new Kind();
}
