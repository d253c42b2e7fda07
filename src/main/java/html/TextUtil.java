package html;

import java.util.Vector;

/**
 * String helpers shared by the screens: emptiness tests, splitting, and filling message patterns
 * from the string table, whose arguments stand as {0}, {1} and so on.
 */
public class TextUtil {

  private TextUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isWhitespace(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
  }

  public static boolean isAsciiOnly(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) > 127) {
        return false;
      }
    }
    return true;
  }

  /**
   * Equal texts, where two nulls are equal too.
   */
  public static boolean sameText(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static String trimmed(String s) {
    return s == null ? null : s.trim();
  }

  public static String format(int value) {
    return Integer.toString(value);
  }

  public static String format(String pattern, String arg) {
    return format(pattern, new String[] {arg});
  }

  public static String format(String pattern, String arg0, String arg1) {
    return format(pattern, new String[] {arg0, arg1});
  }

  public static String format(String pattern, String arg0, String arg1, String arg2) {
    return format(pattern, new String[] {arg0, arg1, arg2});
  }

  /**
   * Puts args[n] in place of each {n}. A brace that does not enclose the number of a given
   * argument is copied as it is, so "{0} km" with "5" gives "5 km" and "{x}" stays "{x}".
   */
  public static String format(String pattern, String[] args) {
    if (pattern == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(pattern.length() + 16);
    int start = 0;
    int open = pattern.indexOf('{');
    while (open >= 0) {
      int close = pattern.indexOf('}', open + 1);
      if (close < 0) {
        break;
      }
      int index = toInt(pattern.substring(open + 1, close), -1);
      if (index >= 0 && index < args.length) {
        sb.append(pattern.substring(start, open));
        if (args[index] != null) {
          sb.append(args[index]);
        }
        start = close + 1;
        open = pattern.indexOf('{', start);
      } else {
        open = pattern.indexOf('{', open + 1);
      }
    }
    sb.append(pattern.substring(start));
    return sb.toString();
  }

  /**
   * Appends text, after separator when the buffer already holds something. Empty text adds
   * nothing.
   */
  public static void appendSeparated(StringBuffer sb, String separator, String text) {
    if (isEmpty(text)) {
      return;
    }
    if (sb.length() > 0) {
      sb.append(separator);
    }
    sb.append(text);
  }

  /**
   * The parts between separators, empty ones included; null gives no parts.
   */
  public static String[] split(String s, String separator) {
    if (s == null) {
      return new String[0];
    }
    Vector parts = new Vector();
    int start = 0;
    int end;
    while ((end = s.indexOf(separator, start)) >= 0) {
      parts.addElement(s.substring(start, end));
      start = end + separator.length();
    }
    parts.addElement(s.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  public static String[] split(String s, char separator) {
    return split(s, String.valueOf(separator));
  }

  public static String stripTrailing(String s, String suffix) {
    while (suffix.length() > 0 && s.endsWith(suffix)) {
      s = s.substring(0, s.length() - suffix.length());
    }
    return s;
  }

  /**
   * Cleans typed text: trim drops white space at both ends, collapse turns every run of white
   * space into one space, lowerCase lower-cases the result.
   */
  public static String normalize(String s, boolean trim, boolean collapse, boolean lowerCase) {
    if (s == null) {
      return null;
    }
    if (collapse) {
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (!isWhitespace(c)) {
          sb.append(c);
        } else if (sb.length() == 0 || sb.charAt(sb.length() - 1) != ' ') {
          sb.append(' ');
        }
      }
      s = sb.toString();
    }
    if (trim) {
      s = s.trim();
    }
    return lowerCase ? s.toLowerCase() : s;
  }

  /**
   * The short form of a link shown to the user: no scheme, no leading "www." and no trailing
   * slash, so "http://www.example.com/" gives "example.com".
   */
  public static String shortUrl(String url) {
    if (url == null) {
      return null;
    }
    String s = url;
    int scheme = s.indexOf("://");
    if (scheme >= 0) {
      s = s.substring(scheme + 3);
    }
    if (s.startsWith("www.")) {
      s = s.substring(4);
    }
    return stripTrailing(s, "/");
  }

  /**
   * Keeps what a dialer needs: digits, and '+', '*', '#'.
   */
  public static String toDialNumber(String phone) {
    StringBuffer sb = new StringBuffer(phone.length());
    for (int i = 0; i < phone.length(); i++) {
      char c = phone.charAt(i);
      if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#') {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Drops markup tags; a line break tag becomes a new line.
   */
  public static String toPlainText(String markup) {
    StringBuffer sb = new StringBuffer(markup.length());
    int i = 0;
    while (i < markup.length()) {
      char c = markup.charAt(i);
      int close = c == '<' ? markup.indexOf('>', i) : -1;
      if (close < 0) {
        sb.append(c);
        i++;
      } else {
        String tag = markup.substring(i + 1, close).trim().toLowerCase();
        if (tag.startsWith("br")) {
          sb.append('\n');
        }
        i = close + 1;
      }
    }
    return sb.toString();
  }

  /**
   * A decimal number scaled by 10 to the given power, e.g. "1.5" with 6 gives 1500000. Digits
   * past that many decimals are dropped.
   *
   * @throws NumberFormatException when s is no decimal number
   */
  public static int parseInt(String s, int decimals) {
    s = s.trim();
    int dot = s.indexOf('.');
    String whole = dot < 0 ? s : s.substring(0, dot);
    String fraction = dot < 0 ? "" : s.substring(dot + 1);
    boolean negative = whole.startsWith("-");
    if (negative || whole.startsWith("+")) {
      whole = whole.substring(1);
    }
    if (fraction.length() > decimals) {
      fraction = fraction.substring(0, decimals);
    }
    while (fraction.length() < decimals) {
      fraction += '0';
    }
    String digits = whole + fraction;
    if (digits.length() == 0 || digits.indexOf('-') >= 0 || digits.indexOf('+') >= 0) {
      throw new NumberFormatException(s);
    }
    int value = Integer.parseInt(digits);
    return negative ? -value : value;
  }

  /**
   * The decimal integer in s, or fallback when s holds none.
   */
  public static int toInt(String s, int fallback) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  /**
   * Degrees given in millionths as a decimal number, e.g. -122084000 gives "-122.084000".
   */
  public static String formatCoordinate(int e6) {
    long abs = Math.abs((long) e6);
    String fraction = Long.toString(1000000L + abs % 1000000L).substring(1);
    return (e6 < 0 ? "-" : "") + (abs / 1000000L) + "." + fraction;
  }
}
