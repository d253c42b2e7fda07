package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream so that reading it transforms the data, as decompressing does.
 */
public interface StreamFilter {
  InputStream wrap(InputStream in) throws IOException;
}
