/*
 * Static helpers that join up to two strings, given directly or taken as the first two values of a
 * repeated message field. Parts that TextUtil treats as empty are left out, and the separator goes
 * only between two kept parts.
 */
package app.model;

import app.tags.ProtoMessage;
import html.TextUtil;

public class TextJoin {
    private TextJoin() {
    }

    public static String fieldPart(int tag, int index, ProtoMessage msg) {
        // A null message, or an index at or past the field's count, gives an empty string, so a
        // missing value drops out of the join.
        return msg == null ? "" : (msg.getCount(tag)
                > index ? msg.getStringAt(tag, index) : "");
    }

    public static String joinPart(int i, ProtoMessage msg) {
        return joinFields(i, msg, ", ");
    }

    public static String joinFields(int tag, ProtoMessage msg,
            String separator) {
        return join(fieldPart(
                        tag, 0, msg), fieldPart(tag, 1, msg), separator);
    }

    /**
     * For example, join("A", "B") returns "A, B".
     */
    public static String join(String head, String tail) {
        return join(head, tail, ", ");
    }

    public static String join(String head, String tail, String separator) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtil.isEmpty(head)) {
            buffer.append(head);
        }
        if (!TextUtil.isEmpty(tail)) {
            if (buffer.length() > 0 && !TextUtil.isEmpty(separator)) {
                buffer.append(separator);
            }
            buffer.append(tail);
        }
        return buffer.toString();
    }
}
