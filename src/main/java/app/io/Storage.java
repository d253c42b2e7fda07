package app.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The application's persistent storage. Preferences are small named values kept in memory
 * and written to the shared preferences by save(). Records are named blocks of bytes, each one
 * a file in the application's files directory, written at once.
 */
public class Storage {
  private static final String PREFERENCES = "storage";
  private static final String RECORD_DIR = "records";

  private final SharedPreferences preferences;
  private final File directory;
  /** Preference values read or written so far; a removed value maps to this table itself. */
  private final Hashtable values = new Hashtable();
  private final Hashtable changed = new Hashtable();

  public Storage(Context context) {
    preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    directory = new File(context.getFilesDir(), RECORD_DIR);
  }

  /** Returns the preference, or null when it is not set. */
  public synchronized byte[] get(String key) {
    Object value = values.get(key);
    if (value == null) {
      String text = preferences.getString(key, null);
      value = (text == null) ? (Object) values : Base64.decode(text, Base64.NO_WRAP);
      values.put(key, value);
    }
    return (value == values) ? null : (byte[]) value;
  }

  /** Sets the preference; null removes it. It is kept when save() runs. */
  public synchronized void put(String key, byte[] value) {
    values.put(key, value == null ? (Object) values : value);
    changed.put(key, key);
  }

  /** Writes the changed preferences to the shared preferences. */
  public synchronized void save() {
    if (changed.isEmpty()) {
      return;
    }
    SharedPreferences.Editor editor = preferences.edit();
    for (Enumeration keys = changed.keys(); keys.hasMoreElements();) {
      String key = (String) keys.nextElement();
      Object value = values.get(key);
      if (value == values) {
        editor.remove(key);
      } else {
        editor.putString(key, Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
      }
    }
    editor.commit();
    changed.clear();
  }

  /** Saves the preferences; the storage stays usable. */
  public void close() {
    save();
  }

  /** Returns the record's bytes, or null when there is no such record or it cannot be read. */
  public byte[] read(String name) {
    return readFile(fileFor(name));
  }

  /** Returns the file's bytes, or null when it is missing or cannot be read. */
  static byte[] readFile(File file) {
    if (!file.exists()) {
      return null;
    }
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) > 0) {
        out.write(buffer, 0, count);
      }
      return out.toByteArray();
    } catch (IOException e) {
      return null;
    } finally {
      closeQuietly(in);
    }
  }

  /**
   * Replaces the record with the given bytes; null deletes it. Returns the number of bytes
   * written, or -1 when writing failed.
   */
  public int write(byte[] data, String name) {
    if (data == null) {
      delete(name);
      return 0;
    }
    directory.mkdirs();
    File file = fileFor(name);
    File temp = new File(directory, file.getName() + ".tmp");
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(temp);
      out.write(data);
      out.close();
      out = null;
      // The old record stays whole until the new one is complete.
      if (!temp.renameTo(file)) {
        file.delete();
        if (!temp.renameTo(file)) {
          return -1;
        }
      }
      return data.length;
    } catch (IOException e) {
      temp.delete();
      return -1;
    } finally {
      closeQuietly(out);
    }
  }

  public void delete(String name) {
    fileFor(name).delete();
  }

  /** Deletes every record whose name starts with the prefix; "" deletes them all. */
  public void deletePrefix(String prefix) {
    String[] names = directory.list();
    if (names == null) {
      return;
    }
    String encoded = encode(prefix);
    for (int i = 0; i < names.length; i++) {
      if (names[i].startsWith(encoded)) {
        new File(directory, names[i]).delete();
      }
    }
  }

  File fileFor(String name) {
    return new File(directory, encode(name));
  }

  /** Letters, digits, '_', '-' and '.' stay; other characters become %XXXX. */
  private static String encode(String name) {
    StringBuffer buffer = new StringBuffer(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '_' || c == '-' || (c == '.' && i > 0)) {
        buffer.append(c);
      } else {
        String hex = Integer.toHexString(c);
        buffer.append('%').append("0000".substring(hex.length())).append(hex);
      }
    }
    return buffer.toString();
  }

  private static void closeQuietly(java.io.Closeable stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        // nothing left to do
      }
    }
  }
}
