/*
 * Implements StreamFilter so callers can layer gzip decompression over a raw input stream by
 * calling wrap.
 */
package app.res;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import app.io.StreamFilter;

// Wraps streams in gzip decompressing streams
final class GzipStreamFilter implements StreamFilter {
	final AndroidContext context;

	GzipStreamFilter(AndroidContext ctx) {
		context = ctx;
	}

	@Override
	public InputStream wrap(InputStream is) throws IOException {
		// The constructor reads the gzip header at once, so non-gzip input throws IOException
		// here.
		return new GZIPInputStream(is);
	}

} // GzipStreamFilter
