/*
 * Holds two strings and an ordered list of key/value pairs, read from and written back to a
 * ProtoMessage under the same field numbers. The keys array keeps message order while values are
 * looked up through the Hashtable.
 */
package app.model;

import app.tags.ProtoMessage;
import java.util.Hashtable;

public class ParamTable {
	private final String valueA;
	private final String valueB;
	private final Hashtable<String, String> map;
	private final String[] keys;

	public ParamTable(String valueB, String valueA, Hashtable<String, String> values, String[] lines) {
		map = values;
		keys = lines;
		this.valueB = valueB;
		this.valueA = valueA;
	}

	/**
	 * Keys come from repeated field 14 and values from field 15 at the same position, with the
	 * count taken from field 14. A repeated key keeps both array entries but only its last value,
	 * so toMessage writes that value twice.
	 */
	public static ParamTable parse(ProtoMessage pstr) {
		// Field 13 becomes valueB and field 16 valueA, matching toMessage.
		String val1 = pstr.getString(13);
		String val2 = pstr.getString(16);
		int count = pstr.getCount(14);
		Hashtable<String, String> map = new Hashtable<String, String>();
		String[] keys = new String[count];
		String name;
		String value;
		for (int i = 0; i < count; i++) {
			name = keys[i] = pstr.getStringAt(14, i);
			value = pstr.getStringAt(15, i);
			map.put(name, value);
		}
		return new ParamTable(val1, val2, map, keys);
	}

	public ProtoMessage toMessage() {
		ProtoMessage pstr = new ProtoMessage(null);
		pstr.setString(13, valueB);
		pstr.setString(16, valueA);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String value = map.get(key);
			pstr.addString(14, key);
			pstr.addString(15, value);
		}
		return pstr;
	}

	public String[] getKeys() {
		return keys;
	}

	public Hashtable<String, String> getMap() {
		return map;
	}

	public String getValueB() {
		return valueB;
	}

	public String getValueA() {
		return valueA;
	}
}
