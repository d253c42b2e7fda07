package app.model;

public class BuildInfo {
  public static final String COPYRIGHT = "\u00A92010";
  public static final String COPYRIGHT_FULL 
      = COPYRIGHT + " Example Corp.";
  public static final int[] KEY_TABLE =
      new int[] {-1994562716, -126894789, 1509091639, -1567162540, 910319373};
  public static final int[] MASK_TABLE =
      new int[] {-14006936, -4860423, 12973567, -1571};

}
