/*
 * Immutable record of one key event: source id, key code, display index, repeat count and repeat
 * flag, plus helpers that read the key code as a character or decimal digit. Construction stamps a
 * creation time from the application clock. equals, hashCode and toString keep Object's behavior,
 * so two presses with identical fields still compare unequal.
 */
package app.input;

import app.core.AppContext;


public class KeyPress {
  
  public KeyPress(int sourceId, int keyCode, int displayIndex, boolean repeated) {
    // The repeat count takes the same value as displayIndex.
    this(sourceId, keyCode, displayIndex, displayIndex, repeated);    
  }

  public KeyPress(int sourceId, int keyCode, int displayIndex, int repeatCount, boolean repeated) {
    this.sourceId = sourceId;
    this.keyCode = keyCode;
    this.displayIndex = displayIndex;
    this.repeatCount = repeatCount;
    this.repeated = repeated;
    this.createdAt = createdAt();
  }

  public static KeyPress of(int keyCode) {
    return new KeyPress(Integer.MIN_VALUE, Integer.MIN_VALUE,
                        keyCode, keyCode,
                        false);
  }
  
  private static long createdAt() {
    AppContext ctx = AppContext.getInstance();
    // Without an AppContext instance the system clock is used instead.
    return (ctx != null) ? ctx.getClock().now() : System.currentTimeMillis();
  }

  public int getSourceId() {
    return sourceId;
  }
  
  public int getKeyCode() {
    return keyCode;
  }
  
  public int getDisplayIndex() {
    return displayIndex;
  }
  
  public int getRepeatCount() {
    return repeatCount;
  }
  
  public boolean isRepeated() {
    return repeated;
  }

  public boolean isDigit() {
    // Compares with the character codes 48 ('0') to 57 ('9').
    return (keyCode >= '0') && (keyCode <= '9');
  }
  
  public int digitValue() {
    // Gives -1 for non-digits; e.g. key code 55 yields 55 - 48 = 7.
    return isDigit() ? (keyCode - '0') : -1;
  }

  public char asChar() {
    return (char) keyCode;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public String toString() {
    return super.toString();
  }
  
  public String describe() {
    StringBuilder result = new StringBuilder();
    result.append('(');
    result.append(sourceId).append(" -> ").append(keyCode).append(": ").append(displayIndex).append(" -> ").append(repeatCount).append(": ").append((repeated ? "repeated" : "single"));
    result.append(')');
    return result.toString();
  }
  
  private final int sourceId;
  private final int keyCode;
  private final int displayIndex;
  private final int repeatCount;
  private final boolean repeated;
  private final long createdAt;

}
