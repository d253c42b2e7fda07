/*
 * Offers to take a photo with the camera or pick an existing image, and routes the activity
 * results through the shared ActivityResultDispatcher. Handlers for request codes 1 and 2 are
 * registered on construction and removed on dismiss. The LoadingModel's crop size picks the camera
 * flow: with a non-zero size the capture goes through CropResultHandler for a square crop, and
 * with size 0 the camera writes to PHOTO_PATH and PhotoResultListener takes the result directly.
 */
package com.google.googlenav.ui.view.android;

import app.dialog.LoadingModel;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.googlenav.android.ActivityResultDispatcher;
import com.google.googlenav.android.ActivityResultListener;
import com.google.googlenav.android.BaseMapsActivity;

import app.ui4.ComponentSpec;

import java.io.File;

/**
 * Dialog for choosing to take / select a photo.
 */
public class PhotoPickerView extends ChoiceDialog {
  final ActivityResultDispatcher photoManager =
      ActivityResultDispatcher.getInstance();

  /**
   * The camera writes here when no crop is wanted, and CropResultHandler reads this file when a
   * result arrives without an intent.
   */
  static final String PHOTO_PATH =
      Environment.getExternalStorageDirectory() + "/tmpGmmPhoto.jpg";
  public PhotoPickerView(BaseMapsActivity activity, DialogManager manager) {
    super(activity, manager);
    photoManager.addCallback(1,
        new CropResultHandler(this));
    photoManager.addCallback(2,
        new PhotoResultListener(this));
  }

  private void takePhoto() {
    Intent takePictureIntent =
        new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
    // Without a crop size, save the image to external storage.
    if (enableButtons().cropSize == 0) {
      File photo = new File(PHOTO_PATH);
      Uri uri = Uri.fromFile(photo);
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }
    // The handler passed here matches the branch above: cropping follows only when no output file
    // was requested.
    ActivityResultDispatcher.getInstance().startForResult(takePictureIntent,
        (enableButtons().cropSize != 0) ? (ActivityResultListener)new CropResultHandler(this) :
                        (ActivityResultListener)new PhotoResultListener(this));
  }

  private void pickPhoto() {
    int sizePx = enableButtons().cropSize;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    // The picker is asked to crop and return the data inline. Output size is added only for a
    // non-zero crop size, while the 1:1 aspect is always requested.
    intent.putExtra("crop", "true");
    intent.putExtra("return-data", true);
    if (enableButtons().cropSize != 0) {
      intent.putExtra("outputX", sizePx);
      intent.putExtra("outputY", sizePx);
    }
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    photoManager.startForResult(intent, new PhotoResultListener(this));
  }

  @Override
  public void dismiss() {
    photoManager.removeCallback(1);
    photoManager.removeCallback(2);
    super.dismiss();
  }

  /**
   * Casts the dialog manager's model, so a model that is not a LoadingModel throws
   * ClassCastException.
   */
  protected LoadingModel enableButtons() {
    return (LoadingModel) dialogManager.getModel();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    ListView listView = (ListView)parent;
    ComponentSpec item = ((ComponentSpec)listView.getAdapter().getItem(position));
    // Action id 2 takes a photo and 1 picks one; any other id only runs onAfterClick.
    if (item.getActionId() == 2) {
      takePhoto();
    } else if (item.getActionId() == 1) {
      pickPhoto();
    }
    onAfterClick();
  }
}
