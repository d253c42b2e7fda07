/*
 * Receives the result of a photo activity with request code 2 and sends the photo bytes to the
 * picker's dialog manager as event 10, labelled image/jpeg. The bytes come from the intent's
 * bitmap when one is present, or else from the file at PhotoPickerView.PHOTO_PATH. A failed file
 * read sends event 11 instead, and a result other than OK sends nothing.
 */
package com.google.googlenav.ui.view.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.googlenav.android.ActivityResultListener;

import app.ui3.HelpContent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class PhotoResultListener implements ActivityResultListener {
  final PhotoPickerView parent;
  
  PhotoResultListener(PhotoPickerView parent) {
    this.parent = parent;
  }
  
  @Override
  public int getRequestCode() {
    return 2;
  }
  
  @Override
  public final void onResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) {
      // A cancelled or failed activity produces no event at all.
      return;
    }
    
    byte[] photoData;
    String imagePath = PhotoPickerView.PHOTO_PATH;
    
    if (data == null || data.getParcelableExtra("data") == null) {       
      /*
       * Without a "data" bitmap in the intent the photo is read from the file at PHOTO_PATH.
       */
      try {
        FileInputStream fil = new FileInputStream(imagePath);
        try {
          // The buffer is sized from the file's channel size, cast to int, and filled with one
          // read call.
          photoData = new byte[(int) fil.getChannel().size()];
          fil.read(photoData);
        } finally {
          fil.close();
        }
      } catch (FileNotFoundException e) {
        // A missing file and a read failure are handled the same way: event 11 is sent and no
        // photo event follows.
        this.parent.dialogManager.dispatchEvent(11,
            -1, null);
        return;
      } catch (IOException e) {
        this.parent.dialogManager.dispatchEvent(11,
            -1, null);
        return;
      }
    } else {
      Bundle extras = data.getExtras();
      
      // Stays null if the intent has no extras or no bitmap, and event 10 is still sent with null
      // data.
      photoData = null;
      if (extras != null) {
        Bitmap mBitmap = (Bitmap) extras.getParcelable("data");
        
        if (mBitmap != null) {
          /*
           * The bitmap is compressed using JPEG format at quality 100.
           */
          ByteArrayOutputStream byteArrayOutputStream = 
            new ByteArrayOutputStream();
          mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, 
              byteArrayOutputStream);
          photoData = byteArrayOutputStream.toByteArray();
        }
      }
    }
    
    // Event 10 always carries image/jpeg as its type, whether the bytes came from the file or from
    // the compressed bitmap.
    this.parent.dialogManager.dispatchEvent(10, 
        -1, new HelpContent(photoData, "image/jpeg"));
  }
}
