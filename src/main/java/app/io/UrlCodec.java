package app.io;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Static helpers for URL text: form encoding of parameters, decoding them, resolving a relative
 * address against a base, and reading saved bytes as data.
 */
public final class UrlCodec {
  private UrlCodec() {
  }

  /** Form-encodes the text as UTF-8: a space becomes '+', other reserved bytes %XX. */
  public static String encode(String text) {
    try {
      return URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e.toString());
    }
  }

  /** The reverse of encode. */
  public static String decode(String text) {
    try {
      return URLDecoder.decode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * The address that relative names from the page at base; with no base, or a base that is no
   * address, relative is returned as it is.
   */
  public static String resolve(String base, String relative) {
    if (base == null) {
      return relative;
    }
    try {
      return new URI(base).resolve(relative).toString();
    } catch (Exception e) {
      return relative;
    }
  }

  public static DataInput asDataInput(byte[] data) {
    return new DataInputStream(new ByteArrayInputStream(data));
  }
}
