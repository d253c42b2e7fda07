package app.browser.layer;

import app.core.AppContext;
import app.io.Storage;
import callback.ResultCallback;
import model.FeatureSet;
import platform.Services;
import work.BackgroundTask;
import work.TaskScheduler;

import java.io.DataInput;
import java.io.IOException;

// Class SavedFeatureSetLoader
final class SavedFeatureSetLoader
extends BackgroundTask {
  final LayerLoader owner;
  final int featureSetType;
  final Scroller listener;
  final ResultCallback callback;

  SavedFeatureSetLoader(
      LayerLoader outerInstance,
      TaskScheduler task,
      int featureSetType,
      Scroller listener,
      ResultCallback callback) {

    super(task);
    owner = outerInstance;
    this.featureSetType = featureSetType;
    this.listener = listener;
    this.callback = callback;
  }

  /**
   * Reads the saved feature set of this type from storage and hands it,
   * or null, to the owner.
   */
  @Override
  public void doWork() {
    FeatureSet loadedTile;
    Storage storage = AppContext
        .getInstance().getStorage();

    // Records are keyed by type, e.g. type 3 reads "SAVED_BGFS_3".
    DataInput
        is = Services
            .openRecord(storage, "SAVED_BGFS_" + featureSetType
                );

    if (is != null) {

      // Only type 3 is read; other types, and a missing record, hand null to the owner.
      switch (featureSetType) {

      case 3:
        loadedTile = new FeatureSet();

        try {
          loadedTile
              .readFrom(is);

        } catch (IOException e) {
          // After an IOException null is passed on, not the partly read set.
          LayerLoader.logError(storage, e, "-Error loading featureSet");
          loadedTile = null;
        }

        break;

      default:
        loadedTile = null;
      }

    } else {
      loadedTile = null;
    }

    owner.onFeatureSetLoaded(
        loadedTile, listener, callback);
  }
} // class SavedFeatureSetLoader
