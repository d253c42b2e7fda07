package app.locationhistory;

/**
 * Gives the friend item that is current in a list, or null when none is, and the whole list.
 */
public interface ItemProvider {
    public MessageItem getCurrentItem();

    public ItemList getItems();
}
