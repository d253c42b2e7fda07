/*
 * Location report of message type 32, built by LocationReporter. write encodes the point,
 * accuracy, source, flags, and the optional cell info and credits. read dispatches on the response
 * type to apply reporting state and location updates or report the status to ErrorHandler, then
 * passes a redirect flag to the response callback. highPriority makes the request immediate, and
 * noRetry turns retries off.
 */
package app.handlers;

import core.ErrorHandler;
import app.geo.GeoPoint;
import app.net.BaseRequest;
import app.protocol.MessageTypes;
import callbacks.MapCallbacks;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.locationhistory.ResponseCallback;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class StatusPacket extends BaseRequest {
	private final int latitude;
	private final int longitude;
	private final String source;
	private final int accuracy;
	private final ProtoMessage cellInfo;
	private final boolean manual;
	private final boolean highPriority;
	private final long credits;
	private final int newLocations;
	private final boolean simpleMode;
	private final ResponseListener binder;
	private final MapCallbacks api;
	private ResponseCallback parser;
	private final boolean noRetry;
	private final long todaysUploads;

	public StatusPacket(GeoPoint coord,
			String source, int alt,
			ProtoMessage csn,
			boolean manual,
			boolean highPriority,
			boolean simplemode,
			long credits, int newLocations,
			ResponseListener v,
			MapCallbacks api,
			ResponseCallback openCellParser,
			boolean noRetry, long todaysUploads) {
		// coord must not be null; only its two integer coordinates are kept.
		latitude = coord.getLatitude();
		longitude = coord.getLongitude();
		this.source = source;
		accuracy = alt;
		cellInfo = csn;
		this.manual = manual;
		this.highPriority = highPriority;
		this.credits = credits;
		this.newLocations = newLocations;
		simpleMode = simplemode;
		binder = v;
		this.api = api;
		this.parser = openCellParser;
		this.noRetry = noRetry;
		this.todaysUploads = todaysUploads;
	}

	private void handleState(ProtoMessage rsp) {
		// Reporting state in field 3 is applied only for non-manual, non-simple reports.
		if (rsp.has(3) && !manual && !simpleMode) {
			ReportingStateRequest.handleResponse(rsp, api, binder);
		}
	}

	public void process(ProtoMessage rsp) {
		LocationUpdates.process(rsp);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		ProtoMessage out_req = new ProtoMessage(MessageTypes.LOCATION_REQUEST);
		ProtoMessage loc = new ProtoMessage(MessageTypes.LOCATION);
		ProtoMessage llc = new ProtoMessage(MessageTypes.LAT_LNG);
		llc.setInt(1, latitude);
		llc.setInt(2, longitude);
		// The location wraps the point in field 2, with field 1 fixed at 1.
		loc.setInt(1, 1);
		loc.set(2, llc);

		out_req.set(1, loc);
		// An accuracy of 99999 leaves field 2 out of the request.
		if (accuracy != 99999) {
			out_req.setInt(2, accuracy);
		}
		if (cellInfo != null) {
			out_req.set(9, cellInfo);
		}
		out_req.set(3, source);
		out_req.set(10, noRetry);
		out_req.set(11, todaysUploads);
		out_req.set(4, manual);
		// Field 8 carries the inverse of highPriority, so a high-priority report writes false.
		out_req.set(8, !highPriority);

		// Credits of -1, which LocationReporter passes, leave field 5 out.
		if (credits != -1) {
			out_req.set(5, credits);
		}
		out_req.setInt(7, newLocations);

		out_req.writeTo((OutputStream)out);
	}

	@Override
	public boolean read(DataInput in) throws IOException {
		ProtoMessage rsp = TagIo.readTag(MessageTypes.LOCATION_RESPONSE, in);
		// Without callbacks the response is not dispatched, though the redirect flag still reaches
		// the parser.
		if (api != null) {
			int type = TagIo.getIntOr(rsp, 1, -1);
			int status = TagIo.getIntOr(rsp.getMessage(2), 1, -1);
			// Type 0 applies state and location updates; type 1 applies state and reports the
			// status; any other type, including a missing one read as -1, only reports the status.
			switch (type) {
			case 0:
				handleState(rsp);
				process(rsp);
				break;
			case 1:
				handleState(rsp);
				ErrorHandler.getInstance().handleStatus(status, api);
				break;
			default:
				ErrorHandler.getInstance().handleStatus(status, api);
			}
		}
		// Redirect is true only when field 7 is present and set.
		boolean redirect = rsp.has(7) && rsp.getBool(7);
		if (parser != null) {
			parser.onResponse(redirect, rsp);
		}
		return true;
	}

	@Override
	public int getMessageType() {
		return 32;
	}

	@Override
	public boolean isImmediate() {
		return highPriority;
	}

	@Override
	public boolean isRetryable() {
		return !noRetry;
	}
}
