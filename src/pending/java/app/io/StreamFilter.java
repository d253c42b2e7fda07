package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a stream into another that reads the same data decoded, such as uncompressed.
 */
public interface StreamFilter {
	InputStream wrap(InputStream is) throws IOException;
}
