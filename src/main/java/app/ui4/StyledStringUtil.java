/*
 * Builds Vectors of NamedKey segments for styled text. formatMessage splits a pattern name at {n}
 * placeholders: literal text becomes segments of the pattern's kind, and each placeholder splices
 * in the segments of the matching parameter. appendSegment merges a new segment into the previous
 * one when both share a kind and the previous one is not hidden.
 */
package app.ui4;

import java.util.Enumeration;
import java.util.Vector;

public class StyledStringUtil {

  private StyledStringUtil() {
  }

  public static Vector single(NamedKey segment) {
    Vector vector = new Vector(1);
    vector.addElement(segment);
    return vector;
  }

  public static Vector format1(NamedKey main, NamedKey param) {
    Vector[] params = new Vector[1];
    params[0] = single(param);
    return formatMessage(main, params);
  }

  public static Vector format2(NamedKey main, NamedKey param0, NamedKey param1) {
    Vector[] params = new Vector[2];
    params[0] = single(param0);
    params[1] = single(param1);
    return formatMessage(main, params);
  }

  public static Vector formatMessage(NamedKey main, Vector[] params) {
    Vector result;
    // Names starting with "${I18N" come back whole as a one-element list, and their placeholders
    // and params are ignored.
    if (main.name.startsWith("${I18N")) {
      result = single(main);
    } else {
      StringBuffer text = new StringBuffer();
      result = new Vector(1 + 2 * params.length);
      int offset = 0;

      // A '{' in the last position ends the loop and is left for the tail. Example: "Go {0} now"
      // flushes "Go ", splices in params[0], and leaves " now" as the tail.
      for (int idxLeftBrace = main.name.indexOf(123); idxLeftBrace != -1 && idxLeftBrace < main.name.length() - 1; idxLeftBrace = main.name.indexOf(123, offset)) {
        text.append(main.name.substring(offset, idxLeftBrace));
        char tmp = main.name.charAt(idxLeftBrace + 1);
        // "{{" stands for a literal brace
        if (tmp == 123) {
          text.append('{');
          offset = idxLeftBrace + 2;
          continue;
        }

        offset = idxLeftBrace + 1;
        if (text.length() != 0) {
          appendSegment(result, NamedKey.create(text.toString(), main.kind));
          text.setLength(0);
        }

        int idxEnd = main.name.indexOf(125, idxLeftBrace + 1);
        offset = idxEnd + 1;
        // A placeholder must close and hold at most two characters, so "{123}" throws here. "{}"
        // and "{x}" throw from parseInt below, and "{-1}" throws from the range check.
        if (idxEnd == -1 || idxEnd - (idxLeftBrace + 1) > 2 || idxEnd == 0) {
          throw new IllegalArgumentException("StyledStringUtil.formatMessage \"" + main + "\":" + (idxLeftBrace + 1));
        }

        String numText = main.name.substring(idxLeftBrace + 1, idxEnd);

        int param = 0;
        try {
          param = Integer.parseInt(numText);
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("StyledStringUtil.formatMessage \"" + main + "\" tag(\"" + numText + "\")");
        }

        if (param < 0 || param >= params.length) {
          throw new IllegalArgumentException("StyledStringUtil.formatMessage \"" + main + "\" param(" + param + ")");
        }

        appendAll(result, params[param]);
      }

      if (text.length() != 0) {
        appendSegment(result, NamedKey.create(text.toString(), main.kind));
      }

      // Only the tail carries main.hidden. Without a tail, a hidden pattern marks its last segment
      // hidden instead. An empty result, such as "{0}" with a null params[0], falls back to main
      // itself.
      String utf8Tail = main.name.substring(offset);
      if (utf8Tail.length() != 0) {
        appendSegment(result, NamedKey.create(utf8Tail, main.kind, main.hidden));
      } else if (main.hidden && !result.isEmpty()) {
        NamedKey last2 = (NamedKey) result.lastElement();
        if (!last2.hidden) {
          result.setElementAt(NamedKey.createHidden(last2.name, last2.kind), result.size() - 1);
        }
      } else if (result.isEmpty()) {
        result.addElement(main);
      }
    }

    return result;
  }

  public static Vector ofArray(NamedKey[] array) {
    Vector v = new Vector(array.length);

    for (int i = 0; i < array.length; ++i) {
      v.addElement(array[i]);
    }

    return v;
  }

  public static void appendAll(Vector dst, Vector src) {
    if (src != null) {
      Enumeration elements = src.elements();

      while (elements.hasMoreElements()) {
        NamedKey nameKey = (NamedKey) elements.nextElement();
        appendSegment(dst, nameKey);
      }
    }

  }

  /**
   * A hidden last segment is never merged into, so a hidden segment acts as a boundary. The merged
   * segment takes the incoming kind and hidden flag. Example: "ab" (K) then "cd" (K, hidden) gives
   * one "abcd" (K, hidden), and a following "ef" (K) stays separate. Kinds are compared by
   * reference.
   */
  public static void appendSegment(Vector dst, NamedKey segment) {
    NamedKey last;
    if (!dst.isEmpty()) {
      last = (NamedKey) dst.lastElement();
      if (!last.hidden && last.kind == segment.kind) {
        dst.setElementAt(NamedKey.create(last.name + segment.name, segment.kind, segment.hidden), dst.size() - 1);
        return;
      }
    }

    dst.addElement(segment);
  }

  public static NamedKey[] pair(String first, String second, TypeTag kind1, TypeTag kind2) {
    // Both segments are hidden, so once either is appended to a list, later segments will not
    // merge into it.
    return new NamedKey[]{NamedKey.createHidden(first, kind1), NamedKey.createHidden(second, kind2)};
  }

  public static NamedKey[] toArray(Vector segments) {
    NamedKey[] result = new NamedKey[segments.size()];
    segments.copyInto(result);
    return result;
  }

}
