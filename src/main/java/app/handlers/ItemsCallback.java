/*
 * Single-method interface that receives a Vector of items in one call.
 */
package app.handlers;

import java.util.Vector;

public interface ItemsCallback {
	void onItems(Vector items);
}
