/*
 * Immutable record holding an id, a start and end range, a count and a cell index.
 */
package app.handlers;

final class CellRecord {
	final int id;
	final long start;
	final long end;
	final int count;
	final int cellIndex;

	CellRecord(int id, int start, int end, int count, int cellIndex) {
		this.id = id;
		this.start = start;
		this.end = end;
		this.count = count;
		this.cellIndex = cellIndex;
	}
}
