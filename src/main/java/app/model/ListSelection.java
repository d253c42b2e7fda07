/*
 * Indexed selection over LocationInfo items with a current index, priority byte and count.
 */
package app.model;

public interface ListSelection {
	public void setIndex(int i);

	public void setPriority(byte p);

	public int resolveIndex(int i);

	public byte getPriority();

	public int getIndex();

	public int getCount();

	public LocationInfo getItem(int i);

	public LocationInfo getCurrentItem();
}
