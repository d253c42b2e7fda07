package app.handlers;

/**
 * Gives callers access to a RecordIndex of records.
 */
public interface RecordSource {
	RecordIndex getRecords();
}
