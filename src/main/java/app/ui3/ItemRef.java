/*
 * Pairs a location-history message item with an int index in two public fields.
 */
package app.ui3;

class ItemRef {
    public app.locationhistory.MessageItem target;
    public int index;

    public ItemRef(app.locationhistory.MessageItem e, int index) {
        this.target = e;
        this.index = index;
    }
}
