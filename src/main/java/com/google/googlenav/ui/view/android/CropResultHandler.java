/*
 * Continues the photo flow after an image has been captured or chosen. On a successful result it
 * starts a square crop activity, sized from the owning PhotoPickerView's model, and a
 * PhotoResultListener receives the cropped image.
 */
package com.google.googlenav.ui.view.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.googlenav.android.ActivityResultListener;

class CropResultHandler implements ActivityResultListener {
    final PhotoPickerView owner;

    CropResultHandler(PhotoPickerView owner) {
      this.owner = owner;
    }

    @Override
    public int getRequestCode() {
      // Request code 1 is the key PhotoPickerView registers this handler under and removes on
      // dismiss.
      return 1;
    }

    @Override
    public void onResult(int id, int value, Intent bundle) {
      // Any result other than RESULT_OK, such as a cancel, is dropped without starting a crop.
      if (value == Activity.RESULT_OK) {
        Intent croptask = new Intent("com.android.camera.action.CROP", null); //$NON-NLS-1$
        croptask.setType("image/*");//$NON-NLS-1$

        // cropSize sets both output edges and the 1:1 aspect keeps the crop square; a size of 96
        // asks for a 96x96 image.
        int sizePx = owner.enableButtons().cropSize;
        croptask.putExtra("outputX", sizePx); //$NON-NLS-1$
        croptask.putExtra("outputY", sizePx); //$NON-NLS-1$
        croptask.putExtra("aspectX", 1); //$NON-NLS-1$
        croptask.putExtra("aspectY", 1); //$NON-NLS-1$
        // With no result intent the source image is read back from PHOTO_PATH.
        if (bundle == null) {
          // We must re-decode the stored image from disk.
          Bitmap bmp =
              BitmapFactory.decodeFile(PhotoPickerView.PHOTO_PATH);
          croptask.putExtra("data", bmp);
        } else {
          Bundle extras = bundle.getExtras();
          // With no extras the crop intent is sent without a data extra.
          if (extras != null) {
            croptask.putExtra("data", (Parcelable)extras.getParcelable("data"));
          }
        }
        owner.photoManager.startForResult(croptask,
            new PhotoResultListener(owner));
      }
    }
  }
