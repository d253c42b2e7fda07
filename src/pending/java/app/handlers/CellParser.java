package app.handlers;

import core.AddressFormat;
import core.Place;
import geo.GeoPoint;
import app.mapview.ItemKey;
import ui.MenuItem;
import app.mapview.MenuItemBuilder;
import ui.TextStyle;
import util.TextUtils;
import wire.Payload;
import wire.PayloadUtil;

import java.util.Vector;

/**
 * Static helpers that turn cell payloads into points, places and menu items. The class cannot be
 * instantiated.
 */
public class CellParser {
	private CellParser() {
	}

	public static GeoPoint parseLocation(Payload cell) {
		Payload loc = cell.getPayload(1);
		int latitude = loc.getInt(1);
		int longitude = loc.getInt(2);
		// Integer division truncates toward zero, so -7654321 becomes -765432.
		return new GeoPoint(latitude / 10, longitude / 10);
	}

	public static Place parsePlace(Payload cell, byte method) {
		Place info = new Place(parseLocation(cell), PayloadUtil
				.getString(cell, 3), PayloadUtil.getText(cell, 4, 0), null,
				null, method);
		info.setDescription(PayloadUtil.getValue(cell, 10));
		return info;
	}

	public static void addAddress(Payload store, Vector description) {
		String address = PayloadUtil.getText(store, 4, 0);
		// With no text in field 4, an address is built by AddressFormat. An empty result adds
		// nothing.
		if (address == null) {
			address = AddressFormat.format(4, 0, store);
		}
		if (!TextUtils.isEmpty(address)) {
			description.addElement(ItemKey.multiLine(address, TextStyle.DETAIL));
		}
	}

	public static void addItems(Vector cells, Vector to, int parentId) {
		int m = 0;
		while (m < cells.size()) {
			Payload element = (Payload) cells.elementAt(m);
			Vector description = new Vector(2);
			String name = PayloadUtil.getString(element, 3);
			// The name falls back from field 3 to field 2.
			if (name == null) {
				name = PayloadUtil.getValue(element, 2);
			}
			description.addElement(ItemKey.multiLine(name, TextStyle.HEADING));
			addAddress(element, description);
			// Each item carries parentId as its command and its position in cells as its index.
			MenuItem result = new MenuItemBuilder().add(description).setCommand(parentId)
					.setIndex(m).build();
			to.addElement(result);
			m++;
		}
	}
}
