/*
 * Static helpers that turn cell protocol messages into a map point, a Place and list menu items.
 * addItems walks each cell in order, builds a heading line from its name plus an optional address
 * line through addAddress, and appends a MenuItem that carries the parent command and the cell's
 * position.
 */
package app.handlers;

import app.model.TextJoin;
import app.strings.Place;
import app.geo.GeoPoint;
import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.StyleConstants;
import html.TextUtil;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.util.Vector;

public class CellParser {
	private CellParser() {
	}

	public static GeoPoint parseLocation(ProtoMessage cell) {
		ProtoMessage loc = cell.getMessage(1);
		int latitude = loc.getInt(1);
		int longitude = loc.getInt(2);
		// Integer division truncates toward zero, so 123456789 becomes 12345678 and -15 becomes
		// -1.
		return new GeoPoint(latitude / 10, longitude / 10);
	}

	public static Place parsePlace(ProtoMessage cell, byte method) {
		Place info = new Place(parseLocation(cell), TagIo
				.getString(cell, 3), TagIo.getStringPart(cell, 4, 0), null,
				null, method);
		info.setDescription(TagIo.getStringOrNull(cell, 10));
		return info;
	}

	public static void addAddress(ProtoMessage store, Vector description) {
		String address = TagIo.getStringPart(store, 4, 0);
		// With no text in field 4, an address is built by TextJoin. An empty result adds
		// nothing.
		if (address == null) {
			address = TextJoin.fieldPart(4, 0, store);
		}
		if (!TextUtil.isEmpty(address)) {
			description.addElement(ItemKey.multiLine(address, StyleConstants.DETAIL));
		}
	}

	public static void addItems(Vector cells, Vector to, int parentId) {
		int m = 0;
		while (m < cells.size()) {
			ProtoMessage element = (ProtoMessage) cells.elementAt(m);
			Vector description = new Vector(2);
			String name = TagIo.getString(element, 3);
			// Field 3 is preferred for the heading; field 2 is the fallback and may itself be
			// null.
			if (name == null) {
				name = TagIo.getStringOrNull(element, 2);
			}
			description.addElement(ItemKey.multiLine(name, StyleConstants.HEADING));
			addAddress(element, description);
			// The index is the cell's position in cells, so a selected item maps back to the same
			// element.
			MenuItem result = new MenuItemBuilder().add(description).setCommand(parentId)
					.setIndex(m).build();
			to.addElement(result);
			m++;
		}
	}
}
