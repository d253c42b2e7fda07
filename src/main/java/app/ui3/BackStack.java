/*
 * Keeps a bounded stack of Result entries that are pushed and later popped to go back. A push of
 * one of codes 1, 4, 5, 6 or 7 first cuts off that code's earliest entry and everything above it,
 * so that code is never stored twice. peek and pop return EMPTY when nothing is stored.
 */
package app.ui3;

import java.util.Vector;

public class BackStack {

    private Vector actions = new Vector();
    /**
     * push throws once the stack already holds more than this many entries, so at most 17 can be
     * stored.
     */
    private final int maxDepth = 16;
    public static final Result EMPTY = new Result(0, null);

    public BackStack() {
    }

    private Result actionAt(int index) {
        return (Result) actions.elementAt(index);
    }

    /**
     * Only the first entry with the code counts: with codes 2,4,3,4 on the stack, truncating at 4
     * leaves just 2.
     */
    private void truncateFrom(int code) {
        int truncateAt = -1;
        for (int i = 0, count = actions.size(); i < count; i++) {
            Result action = actionAt(i);
            if (action.getCode() == code) {
                truncateAt = i;
                break;
            }
        }
        if (truncateAt >= 0)
            actions.setSize(truncateAt);
    }

    public void clear() {
        actions.removeAllElements();
    }

    public void push(Result action) {
        // A null action, or one with code 0 such as EMPTY, is ignored.
        if (action == null) return;
        int code = action.getCode();
        if (code == 0) return;
        // These codes drop their earlier entry and everything after it
        if (code == 4
                || code == 7
                || code == 6
                || code == 5
                || code == 1)
            truncateFrom(code);
        // The size is checked after truncation, so a repeated truncating code never triggers the
        // error.
        if (actions.size() > maxDepth) {
            StringBuffer sb = new StringBuffer();
            sb.append("The back action stack growing too long: ");
            sb.append(toString());
            throw new RuntimeException(sb.toString());
        }
        actions.addElement(action);
    }

    public boolean hasActions() {
        return actions.size() > 0;
    }

    public Result peek() {
        // Returns EMPTY, not null, when there are no entries, so callers can read getCode without
        // a null check.
        return !hasActions() ? EMPTY : actionAt(actions.size() - 1);
    }

    public Result pop() {
        Result action = peek();
        if (hasActions())
            actions.removeElementAt(actions.size()-1);
        return action;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < actions.size(); i++) {
            if (i > 0)
                sb.append(",");
            Result action = actionAt(i);
            sb.append(action.getCode());
        }
        return sb.toString();
    }

}
