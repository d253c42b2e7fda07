package app.mapview;

import java.util.Vector;

/**
 * Builds the styled text runs (ItemKey sequences) that menu rows and text blocks show.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * Copies a Vector of ItemKeys into an array, keeping the order.
     */
    public static ItemKey[] toKeys(Vector keys) {
        ItemKey[] result = new ItemKey[keys.size()];
        keys.copyInto(result);
        return result;
    }

    /**
     * A run holding the one key.
     */
    public static Vector wrap(ItemKey key) {
        Vector run = new Vector(1);
        run.addElement(key);
        return run;
    }

    /**
     * The keys as one run, a space between each two in the style of the key before it. For
     * example, "Press" and "Menu" read "Press Menu".
     */
    public static Vector join(ItemKey first, ItemKey second) {
        return join(new ItemKey[] {first, second});
    }

    public static Vector join(ItemKey first, ItemKey second, ItemKey third) {
        return join(new ItemKey[] {first, second, third});
    }

    private static Vector join(ItemKey[] keys) {
        Vector run = new Vector(keys.length * 2 - 1);
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                run.addElement(ItemKey.create(" ", keys[i - 1].kind));
            }
            run.addElement(keys[i]);
        }
        return run;
    }

    /**
     * Appends one key to the run.
     */
    public static void append(Vector run, ItemKey key) {
        run.addElement(key);
    }

    /**
     * Appends every key of another run, in order.
     */
    public static void append(Vector run, Vector keys) {
        for (int i = 0; i < keys.size(); i++) {
            run.addElement(keys.elementAt(i));
        }
    }

    /**
     * Two texts, each in its own style: for example a title line and the description below it.
     */
    public static ItemKey[] format(String first, String second, StyleConstants firstStyle,
            StyleConstants secondStyle) {
        return new ItemKey[] {ItemKey.create(first, firstStyle), ItemKey.create(second, secondStyle)};
    }

    /**
     * Splits text into runs: each occurrence of match, ignoring case, in matchStyle, the rest in
     * style. An empty match leaves the whole text in style.
     */
    public static ItemKey[] build(String match, String text, StyleConstants style,
            StyleConstants matchStyle) {
        Vector run = new Vector();
        if (match == null || match.length() == 0) {
            run.addElement(ItemKey.create(text, style));
            return toKeys(run);
        }
        String lowerText = text.toLowerCase();
        String lowerMatch = match.toLowerCase();
        int start = 0;
        int found = lowerText.indexOf(lowerMatch);
        while (found != -1) {
            if (found > start) {
                run.addElement(ItemKey.create(text.substring(start, found), style));
            }
            start = found + match.length();
            run.addElement(ItemKey.create(text.substring(found, start), matchStyle));
            found = lowerText.indexOf(lowerMatch, start);
        }
        if (start < text.length()) {
            run.addElement(ItemKey.create(text.substring(start), style));
        }
        return toKeys(run);
    }
}
