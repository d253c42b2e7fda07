package app.model;


/**
 * Receives parsed attributes and navigation callbacks, on top of LoadMode.
 */
public interface ContentSink extends LoadMode {
    void setAttribute(String name, String value);

    void setAttributeWithNamespace(String name, String value, String namespace);

    void setAttributes(String[] names, String value, String namespace);

    boolean isBusy();

    void showTitle(String title);

    boolean hasEntry(String key);

    void hideOverlay();

    void reset();

    void openUrl(String url);

    void finish2();
}
