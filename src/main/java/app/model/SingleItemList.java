/*
 * A fixed one-entry selection around a single route: the index is always 0, the count is 1, and
 * the priority starts at 2.
 */
package app.model;

public class SingleItemList implements ListSelection {
    private byte sortOrder = 2;
    private Route item;

    public SingleItemList(Route route) {
        item = route;
    }

    @Override
    public void setPriority(byte priority) {
        this.sortOrder = priority;
    }

    @Override
    public void setIndex(int newIndex) {
        // 0 and -1 are accepted and ignored, since the index cannot move; any other value throws.
        if (newIndex == 0 || newIndex == -1) {
            return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public LocationInfo getItem(int index) {
        return index == 0 ? item : null;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public int resolveIndex(int index) {
        // Every index maps to the one entry.
        return 0;
    }

    @Override
    public LocationInfo getCurrentItem() {
        return item;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public byte getPriority() {
        return this.sortOrder;
    }
}
