/*
 * Holds the process-wide TimingConfig. initialize loads it from a cached config proto file, then
 * posts a ParameterRequest that may later save newer parameters and replace the instance. Only the
 * first initialize call does anything. A missing or unreadable file yields an empty config, so
 * TimingConfig is built from an empty params message. The cached id in field 2, when present, is
 * sent with the request.
 */
package app.dataservice;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.descriptors.DescriptorRegistry;
import app.maps.util.MapsUtils;
import app.tags.ProtoMessage;

import app.net.EventBus;

public final class ParameterManager {
  // Volatile so that getter does not need a lock.
  static volatile TimingConfig instance;

  private ParameterManager() {
  }

  /**
   * Never returns null: any IOException, including FileNotFoundException when no cache exists yet,
   * is logged and an empty config message is returned.
   */
  private static ProtoMessage loadCachedParameters(Context context,
      String cacheFileName) {
    DataInputStream dataInput = null;
    try {
      dataInput = new DataInputStream(context.openFileInput(cacheFileName));
      ProtoMessage dmp = new ProtoMessage(
          DescriptorRegistry.configDescriptor);
      dmp.parse(dataInput);
      return dmp;
    } catch (IOException e) {
      MapsUtils.logMessage("ParameterManager", "Exception reading cached parameters: " + e);
    } finally {
      if (dataInput != null) {
        try {
          dataInput.close();
        } catch (IOException e) {
        }
      }
    }
    // Reached only after an exception, because the success path returns from inside the try.
    return new ProtoMessage(DescriptorRegistry.configDescriptor);
  }

  public static TimingConfig getInstance() {
    return instance;
  }

  static void saveCachedParameters(Context context, ProtoMessage pmp,
      String cacheFileName) {
    DataOutputStream output = null;
    try {
      // Mode 0 is Context.MODE_PRIVATE, so an existing cache file is overwritten rather than
      // appended to.
      output = new DataOutputStream(context.openFileOutput(cacheFileName, 0));
      pmp.writeTo(output);
      output.close();
    } catch (IOException e) {
      MapsUtils.logError("Exception writing cached parameters", e);
      if (output != null) {
        try {
          output.close();
        } catch (IOException e1) {
        }
        // After a failed write the partial file is deleted, so the next load does not parse a
        // truncated message. This happens only when the stream had been opened.
        context.getFileStreamPath(cacheFileName).delete();
      }
    }
  }

  public static void initialize(Context context, EventBus dispatcher) {
    initializeFromFile(context, dispatcher, "NavigationParameters.data");
  }

  private static void initializeFromFile(Context context,
      EventBus dispatcher, String cacheFileName) {
    // Once instance is set, later calls neither reload the file nor post another request.
    if (instance == null) {
      // Load parameters from disk
      ProtoMessage dmp = loadCachedParameters(context, cacheFileName);

      // Set timing parameters
      ProtoMessage tconf = null;
      // Field 3 holds the timing parameters; without it, TimingConfig gets an empty params
      // message.
      if (dmp.has(3)) {
        tconf = dmp.getMessage(3);
      } else {
        tconf = new ProtoMessage(DescriptorRegistry.configParamsDescriptor);
      }
      instance = new TimingConfig(tconf);

      // Make request
      Long clientId = null;
      if (dmp.has(2)) {
        clientId = new Long(dmp.getLong(2));
      }
      // With a null dispatcher, only the cached parameters are loaded and nothing is requested.
      if (dispatcher != null) {
        dispatcher.post(new ParameterRequest(context, clientId, cacheFileName));
      }
    }
  }
}
