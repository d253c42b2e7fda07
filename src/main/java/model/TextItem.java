package model;

/**
 * One text of a panel section, with the link it opens (null when it opens none).
 */
public class TextItem {
    public final String text;

    public final String url;

    public TextItem(String text, String url) {
        this.text = text;
        this.url = url;
    }
}
