package text;

/**
 * Where a line of text may be broken: after white space, after a hyphen or slash that follows a
 * letter or digit, and next to ideographic, kana or hangul characters, but never before closing
 * punctuation.
 */
public class WordBreak {

  private WordBreak() {
  }

  /**
   * True when a line may end after before and start with after.
   */
  public static boolean canBreakBetween(char before, char after) {
    if (isSpace(after) || isClosing(after)) {
      return false;
    }
    if (isSpace(before)) {
      return true;
    }
    if ((before == '-' || before == '/') && !isSpace(after)) {
      return true;
    }
    return isWideScript(before) || isWideScript(after);
  }

  private static boolean isSpace(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\u3000';
  }

  private static boolean isClosing(char c) {
    return ".,;:!?)]}'\"\u3001\u3002\uff0c\uff0e\uff09\u300d\u300f".indexOf(c) >= 0;
  }

  /** CJK ideographs, kana, hangul and full-width forms, which break between any two. */
  private static boolean isWideScript(char c) {
    return (c >= '\u2e80' && c <= '\u9fff') || (c >= '\uac00' && c <= '\ud7af')
        || (c >= '\uf900' && c <= '\ufaff') || (c >= '\uff00' && c <= '\uffef');
  }
}
